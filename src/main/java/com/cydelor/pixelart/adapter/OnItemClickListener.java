/*
 * Click callback carrying the tapped view and an adapter-chosen int.
 */
package com.cydelor.pixelart.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int data);
}
