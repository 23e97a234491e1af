/*
 * Keeps its own record of one active pointer and where that pointer went down, and on each move
 * decides whether the list may take over the gesture. Whenever that test passes, or whenever the
 * list is already dragging, the decision is left to RecyclerView's own interception. touchSlop
 * starts at the default scaled slop and follows any later setScrollingTouchSlop call. The pointer
 * and start fields carry state between successive onInterceptTouchEvent calls within one gesture.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * RecyclerView that starts a drag only once movement passes the touch slop on an axis that
 * can scroll.
 */
public class PixelRecyclerView extends RecyclerView {
    private Context context;
    /**
     * Marks that no pointer is tracked before the first down event.
     */
    final int invalidPointerId = -1;
    int activePointerId = invalidPointerId;
    int initialX = 0;
    int initialY = 0;
    int touchSlop = 0 ;

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // Keeps touchSlop equal to the slop RecyclerView itself uses, so the test in
        // onInterceptTouchEvent uses the same distance. Other constants leave touchSlop unchanged.
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = vc.getScaledPagingTouchSlop();
                break;
        }
    }

    public  PixelRecyclerView(Context context, @Nullable AttributeSet attrs){
        this(context,attrs,0);
    }
    public  PixelRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null)
            return false;

        float x = 0.0f;
        float y = 0.0f;
        final int action = ev.getActionMasked();
        // For DOWN and POINTER_DOWN events this is the pointer that changed; MOVE replaces it with
        // the tracked pointer's index.
        int index = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always tracks the first pointer and restarts the distance measure
                // from its position.
                activePointerId = ev.getPointerId(0);
                // Coordinates are rounded after adding 0.5, so both 10.2 and 10.0 become 11.
                // Starts and moves use the same rounding, so their differences stay comparable.
                initialX = Math.round(ev.getX() + 0.5f);
                initialY = Math.round(ev.getY() + 0.5f);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                try {
                    // A newly added finger becomes the tracked pointer, and the slop is measured
                    // from where it landed; a failure here is only logged.
                    activePointerId = ev.getPointerId(index);
                    initialX = Math.round(ev.getX(index) + 0.5f);
                    initialY = Math.round(ev.getY(index) + 0.5f);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                index = ev.findPointerIndex(activePointerId);
                // If the tracked pointer is no longer in this event, the move is not intercepted
                // and RecyclerView is not consulted.
                if (index < 0) {
                    return false;
                }

                x = Math.round(ev.getX(index) + 0.5f);
                y = Math.round(ev.getY(index) + 0.5f);
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final float dx = x - initialX;
                    final float dy = y - initialY;
                    // A layout manager must be set by the time move events arrive.
                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    boolean startScroll = false;
                    // When both axes scroll, passing the slop on either axis is enough. With one
                    // axis, its movement must also exceed the other axis's movement. For example,
                    // in a vertical list with slop 24, dy 30 with dx 10 may start a scroll, but dy
                    // 30 with dx 40 returns false.
                    if (canScrollHorizontally
                            && Math.abs(dx) > touchSlop
                            && (canScrollVertically || Math.abs(dx) > Math.abs(dy))) {
                        startScroll = true;
                    }
                    if (canScrollVertically
                            && Math.abs(dy) > touchSlop
                            && (canScrollHorizontally || Math.abs(dy) > Math.abs(dx))) {
                        startScroll = true;
                    }
                    // Even when the test passes, RecyclerView's own interception still decides the
                    // result.
                    return startScroll && super.onInterceptTouchEvent(ev);
                }
                break;
        }
        // Down events, moves while dragging and every other action go straight to RecyclerView,
        // which keeps its own touch state current.
        return super.onInterceptTouchEvent(ev);
    }

}
