/*
 * Tracks which page of a paged list comes next, compared against the page count that the caller
 * reports, along with a loading flag that makeLoading raises and finishLoading clears.
 */
package com.cydelor.pixelart.bean.pager;

/**
 * Paging state of a Pager: 1-based pages, the number of pages known so far and a loading flag.
 */
public class BasePagerHelper {
    private final int pageSize;
    private final int firstIndex;
    private int currentIndex;
    private int pageCount;
    private boolean loading;

    public BasePagerHelper(int pageSize, int pageIndex) {
        this.pageSize = pageSize;
        this.firstIndex = pageIndex;
        this.currentIndex = pageIndex;
    }

    public BasePagerHelper() {
        // Defaults to 20 items per page, starting at page 1.
        this(20, 1);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Undoes one indexUp; nothing keeps it from going below the first page.
     */
    public void rollBackToPreIndex() {
        currentIndex--;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void indexUp() {
        currentIndex++;
    }

    public void resetIndex() {
        // Returns to the page given at construction, which need not be 1.
        currentIndex = firstIndex;
    }

    public void resetPageCount() {
        pageCount = 0;
    }

    public void makeLoading() {
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public void finishLoading() {
        loading = false;
    }

    /**
     * True once the current page reaches the count, so while the count is 0 (after resetPageCount
     * or before any setPageCount) every page counts as the last. Example: pageCount 3 with
     * currentIndex 3 gives true, with currentIndex 2 false.
     */
    public boolean isLastPage() {
        return currentIndex >= pageCount;
    }
}
