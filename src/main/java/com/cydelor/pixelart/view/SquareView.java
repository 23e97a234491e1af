/*
 * A FrameLayout that adds nothing of its own: measuring is handed straight to FrameLayout, so its
 * children are laid out exactly as in a plain FrameLayout.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class SquareView extends FrameLayout {

    public SquareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
