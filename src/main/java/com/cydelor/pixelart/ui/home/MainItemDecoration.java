/*
 * Item decoration that adds a 12 dp top gap above the item at adapter position 1 and leaves every
 * other item's offsets as they were given.
 */
package com.cydelor.pixelart.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cydelor.common.utils.DimenUtils;

public class MainItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public MainItemDecoration(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Logs the item count on every offset pass, and needs an adapter to be set.
        Log.d("MainItemDecoration", "---count---- " + parent.getAdapter().getItemCount());
        int viewPos = parent.getChildAdapterPosition(view);
        if (1 == viewPos) {
            outRect.top = DimenUtils.dpToPx(context, 12.0f);
        }
    }
}
