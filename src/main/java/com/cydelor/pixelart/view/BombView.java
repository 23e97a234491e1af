/*
 * Builds its two children in code: a 48dp icon centred in the layout with its word drawn over it,
 * then a 17dp count badge set 4dp in from the top-right corner. The badge is added second, so it
 * draws over the icon. Only the badge text changes later.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.common.utils.DimenUtils;

import hk.pix.editer.R;

/**
 * Bomb button: an icon that shows the selected (armed) state, with a red count badge in its
 * top-right corner, as TipsView has.
 */
public class BombView extends RelativeLayout {

    private TextView countText;

    public BombView(Context context, AttributeSet attrs) {
        this(context, attrs, R.drawable.selector_bomb_button, R.string.str_bomb);
    }

    /**
     * Package-private so that MagicView can reuse the layout with its own icon and word; the
     * public constructor passes the bomb ones.
     */
    BombView(Context context, AttributeSet attrs, int iconRes, int wordRes) {
        super(context, attrs);
        TextView iconView = new TextView(context);
        iconView.setBackgroundResource(iconRes);
        iconView.setText(wordRes);
        iconView.setGravity(Gravity.CENTER);
        iconView.setTextColor(Color.WHITE);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        // Sizes are given in dp and turned into pixels for the screen's density.
        LayoutParams params = new LayoutParams(DimenUtils.dpToPx(context, 48f), DimenUtils.dpToPx(context, 48f));
        params.addRule(CENTER_IN_PARENT);
        addView(iconView, params);

        countText = new TextView(context);
        countText.setBackgroundResource(R.drawable.shape_red_tips);
        countText.setTextColor(Color.WHITE);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        countText.setIncludeFontPadding(false);
        countText.setGravity(Gravity.CENTER);
        params = new LayoutParams(DimenUtils.dpToPx(context, 17f), DimenUtils.dpToPx(context, 17f));
        params.rightMargin = DimenUtils.dpToPx(context, 4f);
        params.topMargin = DimenUtils.dpToPx(context, 4f);
        // With only the right rule set, RelativeLayout places the badge at the top by default, and
        // the margins move it 4dp inward from both edges.
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(countText, params);
    }

    /**
     * Stored counts can fall below 0; they show as 0.
     */
    public void setBombCount(int count) {
        countText.setText(String.valueOf(Math.max(count, 0)));
    }
}
