/*
 * Draws one dot for each page of the pager's adapter and redraws whenever the pager reports a
 * selected page; the current page is read from the pager when it is attached and taken from each
 * onPageSelected after that.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, in a centred row; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageListener {

    private ViewPager viewPager;
    private int currentPage;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels: with a density of 2 the radius is 8px and the outline stroke 8/3px.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Reading the current item here fills the right dot before any page change arrives.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter yet, nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 4;
        // The starting x centres the row, since the first and last dot centres are step*(count-1)
        // apart. Example: width 300px, radius 8px and 3 pages give step 32 and x 118, so the dots
        // sit at 118, 150 and 182.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // The current dot is filled in the fixed highlight colour; the others are grey
            // outlines.
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == currentPage ? Color.parseColor("#2196F3") : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }

    /**
     * Only selection changes the drawing; scroll offsets and scroll state changes are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
