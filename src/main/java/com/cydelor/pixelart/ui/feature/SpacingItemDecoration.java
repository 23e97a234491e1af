/*
 * Spaces the feature grid. The full-width item at position 0 gets only a 4dp bottom gap. The
 * remaining items alternate columns by parity, with 16dp on the outer side, 11dp toward the
 * middle, 16dp above and 2dp below.
 */
package com.cydelor.pixelart.ui.feature;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.common.utils.DimenUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public SpacingItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.bottom = DimenUtils.dpToPx(context,4.0F);
        } else {
            // Position 0 fills a whole row, so odd positions start each row. Position 3 falls in
            // the left column (16dp left, 11dp right) and position 4 in the right column.
            if (position%2 != 0) {//第一列
                outRect.top = DimenUtils.dpToPx(context,16.0F);
                outRect.left = DimenUtils.dpToPx(context,16.0F);
                outRect.right = DimenUtils.dpToPx(context,11.0F);
                outRect.bottom = DimenUtils.dpToPx(context,2.0F);
            } else {//第二列
                outRect.top = DimenUtils.dpToPx(context,16.0F);
                outRect.left = DimenUtils.dpToPx(context,11.0F);
                outRect.right = DimenUtils.dpToPx(context,16.0F);
                outRect.bottom = DimenUtils.dpToPx(context,2.0F);
            }
        }
    }
}
