/*
 * Base for the holders BaseRecyclerAdapter creates: the adapter calls bindPosition once in
 * setupHolder and bindItem on every bind, and each stores its value before calling its abstract
 * hook. It also offers lookups over itemView.
 */
package com.cydelor.common.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base view holder
 * T-item type
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected RecyclerView recyclerView;
    private int position;
    private T item;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public void setRecyclerView(RecyclerView rv) {
        this.recyclerView = rv;
    }

    /**
     * The generic findViewById casts to the requested type, so an id on a view of another type
     * fails with ClassCastException at the caller.
     */
    public TextView findTextView(int resId) {
        return getItemView().findViewById(resId);
    }

    public ImageView findImageView(int resId) {
        return getItemView().findViewById(resId);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * BaseRecyclerAdapter passes getAdapterPosition at creation time, which can be NO_POSITION
     * (-1) before the holder is bound.
     */
    final void bindPosition(int position) {
        setPosition(position);
        onBindPosition(position);
    }

    /**
     * The adapter passes a null item for header and footer rows, so onBindItem must accept null.
     */
    final void bindItem(int position, T item, int viewType) {
        setItem(position, item, viewType);
        onBindItem(position, item, viewType);
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    /**
     * position and viewType are ignored here; override to keep them.
     */
    protected void setItem(int position, T item, int viewType) {
        this.item = item;
    }

    public abstract void onBindItem(int position, T item, int viewType);

    public abstract void onBindPosition(int position);
}
