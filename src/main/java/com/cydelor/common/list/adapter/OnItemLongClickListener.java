package com.cydelor.common.list.adapter;

import android.view.View;

/**
 * Item long click listener
 */
public interface OnItemLongClickListener {
    /**
     * Item long click
     */
    public void onItemLongClick(View view, int position);
}
