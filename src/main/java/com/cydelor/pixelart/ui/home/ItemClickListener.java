/*
 * Click callback carrying the clicked view, its data item, adapter and position.
 */
package com.cydelor.pixelart.ui.home;

import android.view.View;

import com.cydelor.common.list.adapter.BaseRecyclerAdapter;

public interface ItemClickListener {
    void onItemClick(View view, Object data, BaseRecyclerAdapter adapter, int position);
}
