/*
 * Icon button with a small count badge, with all views built in code. The constructor adds the
 * icon centred and a 17dp square badge holding white 12dp text at the top right, 4dp in from both
 * edges. setTipCount updates the text, and setEnabled toggles the icon's state and the badge's
 * visibility. hideBadge removes the badge, and nothing shown here brings it back.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.common.utils.DimenUtils;

import hk.pix.editer.R;

public class TipsView extends RelativeLayout{

    private ImageView iconView;
    private LinearLayout badgeLayout;
    private TextView countText;
    private boolean dismissed;

    public TipsView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.selector_tips_button);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(iconView,params);

        badgeLayout = new LinearLayout(context);
        badgeLayout.setGravity(Gravity.CENTER);
        badgeLayout.setBackgroundResource(R.drawable.shape_red_tips);
        countText = new TextView(context);
        countText.setTextColor(Color.WHITE);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        countText.setPadding(0, 0, 0, 0);
        // Zero padding and no font padding keep the digits centred inside the small badge.
        countText.setIncludeFontPadding(false);
        countText.setGravity(Gravity.CENTER);
        badgeLayout.addView(countText);
        params = new LayoutParams(DimenUtils.dpToPx(context, 17f),DimenUtils.dpToPx(context, 17f));
        params.rightMargin = DimenUtils.dpToPx(context, 4f);
        params.topMargin = DimenUtils.dpToPx(context,4f);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(badgeLayout, params);
    }

    public void setTipCount(final int count){
        // Negative counts are shown as 0; for example, -3 displays "0".
        final int value = (count < 0)?0:count;
        // The text is set through post, so the update runs on the view's UI thread even when this
        // is called from another thread.
        post(new Runnable() {
            @Override
            public void run() {
                countText.setText(value + "");
            }
        });

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The icon shares the enabled state, so its selector drawable shows the matching look.
        iconView.setEnabled(enabled);
        // Once hideBadge has run, enabling the view no longer brings the badge back.
        if (dismissed) return;
        badgeLayout.setVisibility(enabled?View.VISIBLE:View.GONE);
    }

    public void hideBadge() {
        dismissed = true;
        badgeLayout.setVisibility(View.GONE);
    }
}
