/*
 * Adds spacing around the items of a two-column RecyclerView grid. Adapter positions 0 and 1,
 * which form the first row, get a 27dp top gap and all other items get 10dp; every item gets 9dp
 * below. Even positions take 16dp on the left and 4dp on the right, and odd positions the mirror,
 * so the outer edges are wider than the gap between columns.
 */
package com.cydelor.pixelart.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.cydelor.common.utils.DimenUtils;

/**
 * 两列网格item间距
 */
public class GiftItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public GiftItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        int position = parent.getChildAdapterPosition(view);

        if (0 == position || 1 == position) {
            outRect.top = DimenUtils.dpToPx(context, 27.0F);
        } else {
            outRect.top = DimenUtils.dpToPx(context, 10.0F);
        }
        outRect.bottom = DimenUtils.dpToPx(context, 9.0F);

        // Parity picks the column. For example, position 5 is odd, so it gets 16dp on its right
        // edge and 4dp on its left.
        if (0 == position % 2) {
            outRect.left = DimenUtils.dpToPx(context, 16.0F);
            outRect.right = DimenUtils.dpToPx(context, 4.0F);
        } else {
            outRect.right = DimenUtils.dpToPx(context, 16.0F);
            outRect.left = DimenUtils.dpToPx(context, 4.0F);
        }

    }
}
