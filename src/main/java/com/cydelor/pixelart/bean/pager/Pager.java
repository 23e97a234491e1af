/*
 * A List implementation that forwards every list operation to an internal ArrayList and every
 * paging call (page size, current index, page count, loading state, last-page check) to a
 * BasePagerHelper. Callers can fill and read it like any list while keeping the paging state on
 * the same object. The two parts meet in only one place: clear() empties the list and also resets
 * the helper's index. Equality is not overridden, so two Pagers are equal only when they are the
 * same object.
 */
package com.cydelor.pixelart.bean.pager;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 分页器 list 实现类
 */
public class Pager<T> implements List<T> {
    /**
     * Backing storage; all List methods and getList operate on this same instance.
     */
    final ArrayList<T> mList;
    /**
     * Holds all paging state; Pager keeps none of its own beyond this reference.
     */
    final BasePagerHelper mPagerHelper;



    /**
     * Hands pageSize and pageIndex to the helper; the list always starts empty.
     */
    public Pager(int pageSize, int pageIndex) {
        mPagerHelper = new BasePagerHelper(pageSize, pageIndex);
        mList = new ArrayList<T>();
    }

    public Pager() {
        mPagerHelper = new BasePagerHelper();
        mList = new ArrayList<>();
    }

    public void setPageCount(int pageCount) {
        mPagerHelper.setPageCount(pageCount);
    }

    public int getPageCount() {
        return mPagerHelper.getPageCount();
    }

    public void setCurrentIndex(int currentIndex) {
        mPagerHelper.setCurrentIndex(currentIndex);
    }

    public void rollBackToPreIndex() {
        mPagerHelper.rollBackToPreIndex();
    }

    public int getPageSize() {
        return mPagerHelper.getPageSize();
    }

    public int getCurrentIndex() {
        return mPagerHelper.getCurrentIndex();
    }

    public void indexUp() {
        mPagerHelper.indexUp();
    }

    public void resetIndex() {
        mPagerHelper.resetIndex();
    }

    public void resetPageCount() {
        mPagerHelper.resetPageCount();
    }

    /**
     * Loading-state calls only forward to the helper and leave the list untouched.
     */
    public void makeLoading() {
        mPagerHelper.makeLoading();
    }

    public boolean isLoading() {
        return mPagerHelper.isLoading();
    }

    public void finishLoading() {
        mPagerHelper.finishLoading();
    }

    public boolean isLastPage() {
        return mPagerHelper.isLastPage();
    }

    @Override
    public void add(int location, T object) {
        mList.add(location, object);
    }

    @Override
    public boolean add(T object) {
        return mList.add(object);
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> collection) {
        return mList.addAll(location, collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return mList.addAll(collection);
    }

    @Override
    public void clear() {
        // Unlike remove, removeAll or retainAll, clear also rewinds the index, so emptying the
        // list and restarting paging happen together. The page count is left alone; resetPageCount
        // is a separate call.
        mList.clear();
        mPagerHelper.resetIndex();
    }

    @Override
    public boolean contains(Object object) {
        return mList.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return mList.containsAll(collection);
    }

    @Override
    public T get(int location) {
        return mList.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return mList.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // Iterators come straight from the ArrayList, so adding to or removing from the Pager
        // during iteration fails fast with ConcurrentModificationException.
        return mList.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return mList.lastIndexOf(object);
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator() {
        return mList.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int location) {
        return mList.listIterator(location);
    }

    @Override
    public T remove(int location) {
        return mList.remove(location);
    }

    @Override
    public boolean remove(Object object) {
        return mList.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return mList.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return mList.retainAll(collection);
    }

    @Override
    public T set(int location, T object) {
        return mList.set(location, object);
    }

    @Override
    public int size() {
        return mList.size();
    }

    @NonNull
    @Override
    public List<T> subList(int start, int end) {
        // Returns a view backed by mList, so changes through it alter the Pager's contents.
        return mList.subList(start, end);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return mList.toArray();
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(T1[] array) {
        return mList.toArray(array);
    }

    /**
     * Returns the live backing list, not a copy, so edits through it are edits to this Pager.
     */
    public ArrayList<T> getList() {
        return mList;
    }
}
