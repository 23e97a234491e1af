/*
 * Callback for a click on a list item's view at an adapter position.
 */
package com.cydelor.common.list.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
