/*
 * Adds spacing around the cells of a two-column list. Even positions (the left column) get 16dp
 * outside and 4dp inside, odd positions the reverse. The first two items get 16dp on top and the
 * rest 6dp, and every item gets 10dp below. It matches the two-span GridLayoutManager that
 * PixelTypePresenter installs.
 */
package com.cydelor.pixelart.ui.all;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.common.utils.DimenUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public GridSpacingDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 3 is odd, so it sits in the right column with 4dp left and 16dp right. It is
        // not among the first two, so its top is 6dp.
        if (position % 2 == 0) {
            outRect.left = DimenUtils.dpToPx(context, 16);
            outRect.right = DimenUtils.dpToPx(context, 4);
        } else {
            outRect.left = DimenUtils.dpToPx(context, 4);
            outRect.right = DimenUtils.dpToPx(context, 16);
        }

        if (position < 2) {
            outRect.top = DimenUtils.dpToPx(context, 16);
        } else {
            outRect.top = DimenUtils.dpToPx(context, 6);
        }
        outRect.bottom = DimenUtils.dpToPx(context, 10);
    }

}
