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
     * @param orientation   0 for {@link #createVerticalHelper}, 1 for {@link #createHorizontalHelper}
     * @return A new OrientationHelper
     */
    public static OrientationHelper createHelper(
            RecyclerView.LayoutManager layoutManager, int orientation) {
        // Orientation 0 selects the vertical helper and 1 the horizontal one. Any other value
        // throws.
        switch (orientation) {
            case 0:
                return createVerticalHelper(layoutManager);
            case 1:
                return createHorizontalHelper(layoutManager);
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    /**
     * OrientationHelper instance whose measurements include the left and right margins.
     *
     * @param layoutManager The LayoutManager for which you want a OrientationHelper
     * @return A new OrientationHelper
     */
    public static OrientationHelper createVerticalHelper(
            RecyclerView.LayoutManager layoutManager) {
        // Vertical variant. The main measurement is f(view) plus the left and right margins, and
        // the cross measurement is g(view) plus the top and bottom margins.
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
                // For example, y() = 1080, A() = 24 and C() = 24 give a total space of 1032.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }

            @Override
            public int getEndAfterPadding() {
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
    public static OrientationHelper createHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        // Horizontal variant. It mirrors the vertical one: f/g swap roles, and the A/C/y and B/D/z
        // groups swap between start, total and end.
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
                // For example, z() = 1920, B() = 48 and D() = 48 give a total space of 1824.
                return layoutManager.getHeight()
                        - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            }

            @Override
            public int getEndAfterPadding() {
                return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }

        };
    }

    public abstract int getStartAfterPadding();

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getTotalSpace();

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getEndAfterPadding();
}
