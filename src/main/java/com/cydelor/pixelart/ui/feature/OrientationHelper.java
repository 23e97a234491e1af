package com.cydelor.pixelart.ui.feature;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base for layout measurements along one axis. The constructor is private, so the only instances
 * are the anonymous subclasses built by the factory methods below.
 */
public abstract class OrientationHelper {

    private static final int INVALID_SIZE = Integer.MIN_VALUE;

    protected final RecyclerView.LayoutManager layoutManager;

    private int cachedSize = INVALID_SIZE;

    final Rect tempRect = new Rect();

    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Returns an OrientationHelper that can be used to create layout calculations.
     *
     * @param layoutManager The LayoutManager for which you want a OrientationHelper
     * @param orientation   HORIZONTAL for {@link #createHorizontalHelper}, VERTICAL for {@link #createVerticalHelper}
     * @return A new OrientationHelper
     */
    public static OrientationHelper createHelper(
            RecyclerView.LayoutManager layoutManager, int orientation) {
        // HORIZONTAL selects the horizontal helper and VERTICAL the vertical one. Any other value
        // throws.
        switch (orientation) {
            case RecyclerView.HORIZONTAL:
                return createHorizontalHelper(layoutManager);
            case RecyclerView.VERTICAL:
                return createVerticalHelper(layoutManager);
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    /**
     * OrientationHelper instance whose measurements include the left and right margins.
     *
     * @param layoutManager The LayoutManager for which you want a OrientationHelper
     * @return A new OrientationHelper
     */
    public static OrientationHelper createHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        // Horizontal variant. The main measurement is the decorated width plus the left and right
        // margins, and the cross one the decorated height plus the top and bottom margins.
        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredWidth(view)
                        + params.leftMargin + params.rightMargin;
            }


            @Override
            public int getDecoratedMeasurementInOther(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredHeight(view)
                        + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getTotalSpace() {
                // For example, width 1080 and left and right padding 24 give a total space of 1032.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }

            @Override
            public int getTotalSpaceInOther() {
                return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            }

        };
    }

    /**
     * OrientationHelper instance whose measurements include the top and bottom margins.
     *
     * @param layoutManager The LayoutManager for which you want a OrientationHelper
     * @return A new OrientationHelper
     */
    public static OrientationHelper createVerticalHelper(
            RecyclerView.LayoutManager layoutManager) {
        // Vertical variant. It mirrors the horizontal one: width and height swap roles, and so do
        // the left/right and top/bottom paddings.
        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredHeight(view)
                        + params.topMargin + params.bottomMargin;
            }


            @Override
            public int getDecoratedMeasurementInOther(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredWidth(view)
                        + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getTotalSpace() {
                // For example, height 1920 and top and bottom padding 48 give a total of 1824.
                return layoutManager.getHeight()
                        - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            }

            @Override
            public int getTotalSpaceInOther() {
                return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }

        };
    }

    public abstract int getStartAfterPadding();

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getTotalSpace();

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getTotalSpaceInOther();
}
