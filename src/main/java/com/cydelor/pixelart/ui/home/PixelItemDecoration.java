/*
 * Adds fixed spacing to list items: every item gets left and bottom offsets, and items at even
 * adapter positions also get a top offset.
 */
package com.cydelor.pixelart.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.common.utils.DimenUtils;

/**
 * Spacing around items in the pixel list.
 */
public class PixelItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public PixelItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Even positions (0, 2, 4...) get 6dp above; all items get 16dp left and 10dp below, and
        // the right offset is left as given.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.top = DimenUtils.dpToPx(context, 6.0F);
        }
        outRect.left = DimenUtils.dpToPx(context, 16.0F);
        outRect.bottom = DimenUtils.dpToPx(context, 10.0F);
    }
}
