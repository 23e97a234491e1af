/*
 * Lays out RecyclerView items as a carousel. One item is centred, its neighbours sit at multiples
 * of itemDistance from it, and a single float scrollOffset records how far the strip has moved.
 * Subclasses supply the spacing through calculateItemDistance and any rotation, scale or alpha
 * through transformItem. onLayoutChildren measures the first item, derives the centring offsets
 * and preload counts, applies any pending position or saved state, then calls layoutItems;
 * scrollByOffset calls layoutItems again after each move. Optional looping wraps layout indexes
 * onto adapter positions, and maxVisibleItems can fix how many items are laid out.
 */
package com.cydelor.pixelart.ui.feature;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class ViewPagerLayoutManager extends LinearLayoutManager {
    /**
     * Offset units between two neighbours, taken from the subclass. The item at layout index i
     * sits at i * itemDistance, negated when reversed.
     */
    protected float itemDistance;
    /**
     * Main-axis pixel position that centres an item of itemSize in the available space.
     */
    protected int startOffset;
    /**
     * Cross-axis pixel position: centred, or set back edgeOffset pixels from the far edge once
     * setEdgeOffset has supplied a value.
     */
    protected int crossOffset;
    protected int itemSize;
    protected int itemThickness;
    protected float scrollOffset;//position * itemDistance
    protected OrientationHelper helper;
    int orientation;
    /**
     * Views from the last layout pass, keyed by layout index. In loop mode the index may be
     * negative or past the item count; findViewByPosition maps it back.
     */
    private SparseArray<View> positionViews = new SparseArray<>();
    /**
     * Integer.MAX_VALUE means no edge offset, so the cross axis is centred.
     */
    private int edgeOffset = Integer.MAX_VALUE;
    private boolean userReverseLayout = false;
    private boolean reversed = false;
    private boolean circular = true;
    /**
     * Set by scrollToPosition or by restored state and consumed by the next layout;
     * onLayoutCompleted clears it.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;
    private SavedState pendingState = null;
    private boolean infiniteLoop = false;
    /**
     * NO_POSITION means no limit, so items are instead culled by getMinBound and getMaxBound.
     */
    private int maxVisibleItems = RecyclerView.NO_POSITION;
    private int preloadBefore;
    private int preloadAfter;
    private boolean sortByItemZ;
    private Interpolator scrollInterpolator;
    private boolean recycleOnDetach;
    private View focusedView;

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context);
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
        setSmoothScrollbarEnabled(true);
        setAutoMeasureEnabled(false);
    }

    public ViewPagerLayoutManager(Context context) {
        this(context, HORIZONTAL, false);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // When recycleOnDetach is set, every child is recycled and the recycler's caches are
        // cleared as the RecyclerView leaves the window.
        if (recycleOnDetach) {
            removeAndRecycleAllViews(recycler);
            recycler.clear();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // A restored state that no layout has consumed yet is passed on unchanged, so a second
        // save before layout does not lose it.
        if (pendingState != null)
            return new SavedState(pendingState);

        SavedState state = new SavedState();
        // After a completed layout pendingPosition is NO_POSITION, so a later restore relies on
        // the saved offset.
        state.position = pendingPosition;
        state.offset = scrollOffset;
        state.reversed = reversed;

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof  SavedState) {
            SavedState savedState = (SavedState) state;
            // Held until onLayoutChildren applies it; requestLayout triggers that pass.
            pendingState = new SavedState(savedState);
            requestLayout();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void setOrientation(int orientation) {
        // Only HORIZONTAL or VERTICAL is accepted. Clearing helper makes ensureHelper build one
        // for the new axis, and the cross axis returns to centred.
        if (orientation != HORIZONTAL && orientation != VERTICAL)
            throw new IllegalArgumentException("invalid orientation:" + orientation);

        assertNotInLayoutOrScroll(null);
        if (orientation == this.orientation) return;
        this.orientation = orientation;
        helper = null;
        edgeOffset = Integer.MAX_VALUE;
        removeAllViews();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        assertNotInLayoutOrScroll(null);
        if (this.maxVisibleItems == maxVisibleItems) return;
        this.maxVisibleItems = maxVisibleItems;
        removeAllViews();
    }

    private void updateReversed() {
        // In a right-to-left horizontal layout the user's reverse flag is inverted.
        if (orientation == VERTICAL || !isLayoutRTL()) {
            this.reversed = userReverseLayout;
        } else {
            this.reversed = !userReverseLayout;
        }
    }

    @Override
    public void setReverseLayout(boolean reverseLayout) {
        assertNotInLayoutOrScroll(null);
        if (reverseLayout == userReverseLayout) return;
        userReverseLayout = reverseLayout;
        removeAllViews();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, final int position) {
        // getOffsetForItem already returns the pixel distance that centres the target, so a single
        // smoothScrollBy reaches it.
        int delta = getOffsetForItem(position);
        if (orientation == VERTICAL) {
            recyclerView.smoothScrollBy(0, delta, scrollInterpolator);
        } else {
            recyclerView.smoothScrollBy(delta, 0, scrollInterpolator);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }

        ensureHelper();
        updateReversed();

        // Only position 0 is measured, so every item is assumed to share its decorated size.
        View scrap = recycler.getViewForPosition(0);
        measureChildWithMargins(scrap, 0, 0);
        itemSize = helper.getDecoratedMeasurement(scrap);
        itemThickness = helper.getDecoratedMeasurementInOther(scrap);
        // Example: 1080px of space and a 600px item give startOffset 240, so offset 0 places the
        // item at 240..840.
        startOffset = (helper.getTotalSpace() - itemSize) / 2;
        if (edgeOffset == Integer.MAX_VALUE) {
            crossOffset = (helper.getTotalSpaceInOther() - itemThickness) / 2;
        } else {
            // With an edgeOffset of 40, 720px of cross space and a thickness of 500, crossOffset
            // is 180, leaving the far side 40px from the edge.
            crossOffset = helper.getTotalSpaceInOther() - itemThickness - edgeOffset;
        }

        itemDistance = calculateItemDistance();

        onLayoutFinished();

        // Number of neighbours that fit between the centre slot and each bound, plus one. A max
        // bound of 840 with itemDistance 300 gives 2.8, so preloadAfter is 3.
        preloadBefore = (int) Math.abs(getMinBound() / itemDistance) + 1;
        preloadAfter = (int) Math.abs(getMaxBound() / itemDistance) + 1;

        // Restored state overrides reversed, position and offset. A real position then recomputes
        // the offset with the itemDistance just derived; one set before the first layout used a
        // zero distance.
        if (pendingState != null) {
            reversed = pendingState.reversed;
            pendingPosition = pendingState.position;
            scrollOffset = pendingState.offset;
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = reversed ? pendingPosition * -itemDistance : pendingPosition * itemDistance;
        }

        detachAndScrapAttachedViews(recycler);
        layoutItems(recycler);
    }


    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Clearing both here makes a pending position or restored state apply to a single layout
        // pass only.
        pendingState = null;
        pendingPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler,
                                    RecyclerView.State state) {
        // Returning null leaves focus where it is when a search runs past the laid-out items.
        return null;
    }

    @Override
    public boolean onAddFocusables(RecyclerView recyclerView, ArrayList<View> views, int direction,
                                   int focusableMode) {

        int currentPosition = getCurrentPosition();
        View currentView = findViewByPosition(currentPosition);
        // If the centred item has no laid-out view, true is returned with nothing added.
        if (null == currentView) {
            return true;
        }

        if (recyclerView.hasFocus()) {
            //if hasFocus, it may scroll to an another view
            int movement = resolveKeyDirection(direction);
            if (movement == -1) return true;
            int targetPostion;
            // Movement 1 means toward the start, so the previous position is targeted; movement 0
            // targets the next one.
            if (movement == 1) {
                targetPostion = currentPosition - 1;
            } else {
                targetPostion = currentPosition + 1;
            }
            recyclerView.smoothScrollToPosition(targetPostion);
        } else {
            currentView.addFocusables(views, direction, focusableMode);
        }

        // Reports the focusables as handled in every case, so the RecyclerView does not collect
        // children itself.
        return true;
    }

    /**
     * Returns 1 for a key toward the start, 0 for a key toward the end and -1 for keys along the
     * other axis; reversing swaps 1 and 0.
     */
    private int resolveKeyDirection(int direction) {
        if (orientation == VERTICAL) {
            if (direction == View.FOCUS_UP) {
                return reversed ? 0 : 1;
            } else if (direction == View.FOCUS_DOWN) {
                return reversed ? 1 : 0;
            }
        } else {
            if (direction == View.FOCUS_LEFT) {
                return reversed ? 0 : 1;
            } else if (direction == View.FOCUS_RIGHT) {
                return reversed ? 1 : 0;
            }
        }
        return -1;
    }

    void ensureHelper() {
        if (helper == null) {
            helper = OrientationHelper.createHelper(this, orientation);
        }
    }

    private float getOffsetForPosition(int position) {
        // Example: item 2 with itemDistance 300 sits at 600, or at -600 when reversed.
        return reversed ? position * -itemDistance : position * itemDistance;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Views and offset are reset so the new adapter starts with its first item centred.
        removeAllViews();
        scrollOffset = 0;
    }

    @Override
    public void scrollToPosition(int position) {
        // Out-of-range positions are ignored unless looping, where any index is allowed.
        if (!infiniteLoop && (position < 0 || position >= getItemCount()))
            return;
        pendingPosition = position;
        // This value uses the current itemDistance; onLayoutChildren recomputes the offset from
        // pendingPosition.
        scrollOffset = reversed ? pendingPosition * -itemDistance : pendingPosition * itemDistance;
        requestLayout();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return getScrollOffsetValue();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return getScrollOffsetValue();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getScrollExtentValue();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getScrollExtentValue();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getScrollRangeValue();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return getScrollRangeValue();
    }

    private int getScrollOffsetValue() {
        if (getChildCount() == 0) return 0;

        // For the scrollbar. When circular, the bar position is the offset within one lap, shifted
        // by (count - 1) * itemDistance when reversed so it rises from 0. For example, 5 items,
        // distance 300 and scrollOffset -600 give 600. Otherwise the value is in item units.
        if (circular) {
            float offset = getNormalizedOffset();
            return reversed ? (int) (offset + (getItemCount() - 1) * itemDistance) : (int) offset;
        }
        return reversed ? getItemCount() - getCurrentPosition() - 1 : getCurrentPosition();
    }

    private int getScrollExtentValue() {
        if (getChildCount() == 0) return 0;

        // The thumb spans one item distance of a range of count * itemDistance, or 1 of count in
        // item units.
        if (circular) {
            return (int) itemDistance;
        }
        return 1;
    }

    private int getScrollRangeValue() {
        if (getChildCount() == 0) return 0;

        if (circular) {
            return (int) (getItemCount() * itemDistance);
        }

        return getItemCount();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (orientation == VERTICAL) return 0;
        return scrollByOffset(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (orientation == HORIZONTAL) return 0;
        return scrollByOffset(dy, recycler, state);
    }

    private int scrollByOffset(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }

        ensureHelper();

        // getScrollScale converts pixels to offset units, and the two are equal at the default of
        // 1. A movement below 1e-8 counts as none.
        float realDelta = delta / getScrollScale();

        if (Math.abs(realDelta) < 1e-08F)
            return 0;

        float to = scrollOffset + realDelta;

        // Without looping, the move is cut off at the ends and the shortened delta is returned so
        // RecyclerView sees the edge. From 1100 toward a maximum of 1200, a delta of 300 becomes
        // 100; from 100 with a delta of -300 and a minimum of 0, it becomes -100.
        if (!infiniteLoop && to < getMinScrollOffset()) {
            delta = (int) (delta - (to - getMinScrollOffset()) * getScrollScale());
        } else if (!infiniteLoop && to > getMaxScrollOffset()) {
            delta = (int) ((getMaxScrollOffset() - scrollOffset) * getScrollScale());
        }

        // realDelta is recomputed from the clipped delta, which was truncated to an int, so the
        // stored offset matches the distance reported.
        realDelta = delta / getScrollScale();

        scrollOffset += realDelta;
        layoutItems(recycler);
        return delta;
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        // Each pass rebuilds the children from scrap, so positionViews and focusedView describe
        // only this pass.
        detachAndScrapAttachedViews(recycler);
        positionViews.clear();
        focusedView = null;

        float lastSortKey = Float.MIN_VALUE;
        int itemCount = getItemCount();
        if (itemCount == 0) return;

        // start is the layout index of the centred slot. In reversed mode scrollOffset is
        // negative, and the negation turns it back into the item index.
        int start = reversed ? -getScrolledIndex() : getScrolledIndex();
        int left = start - preloadBefore;
        int right = start + preloadAfter;

        //convert max visible items to left and right frustum
        if (hasVisibleLimit()) {
            // An odd limit of 5 lays out start-2 to start+2; an even limit of 4 lays out start-1
            // to start+2, one more after than before.
            boolean isEven = maxVisibleItems % 2 == 0;
            if (isEven) {
                left = start - (maxVisibleItems / 2) + 1;
                right = start + (maxVisibleItems / 2) + 1;
            } else {
                left = start - (maxVisibleItems - 1) / 2;
                right = start + (maxVisibleItems - 1) / 2 + 1;
            }
        }

        //if infiniteLoop is false, keep the range inside the adapter positions
        if (!infiniteLoop) {
            // When the range is clipped at index 0 under a limit, right moves to maxVisibleItems
            // so the same count still shows; it is then capped at the item count.
            if (left < 0) {
                if (hasVisibleLimit()) {
                    right = maxVisibleItems;
                }
                left = 0;
            }
            if (right > itemCount) {
                right = itemCount;
            }
        }
        for (int i = left; i < right; i++) {

            // Without a limit, indexes whose offset falls outside the bounds are skipped.
            if (!hasVisibleLimit()) {
                float offset = getOffsetForPosition(i) - scrollOffset;
                if (isOutOfBounds(offset)) continue;
            }

            int position;
            // Wraps loop indexes onto adapter positions: with 5 items, 7 maps to 2, -1 to 4 and -5
            // to 0.
            if (i >= itemCount) {
                position = i % itemCount;
            } else if (i < 0) {
                int limit = (-i) % itemCount;
                if (limit == 0) limit = itemCount;
                position = itemCount - limit;
            } else {
                position = i;
            }

            View view = recycler.getViewForPosition(position);
            measureChildWithMargins(view, 0, 0);
            // Transform properties are cleared first because a recycled view still carries the
            // rotation, scale or alpha that transformItem set for another position.
            resetViewTransform(view);

            float offset = getOffsetForPosition(i) - scrollOffset;
            layoutView(view, offset);

            float sortKey = sortByItemZ ? getItemSortKey(view, offset) : position;
            // a view whose key is not above the previous one goes below the others
            if(sortKey > lastSortKey){
                addView(view);
            }else {
                addView(view, 0);
            }
            if (i == start) {
                focusedView = view;
            }

            // Keyed by layout index rather than position, so in loop mode two indexes that share a
            // position stay separate.
            positionViews.put(i, view);
            lastSortKey = sortKey;
        }
        // The centre slot is not laid out when the range was clipped to fewer items.
        if (focusedView != null) {
            focusedView.requestFocus();
        }
    }

    private boolean hasVisibleLimit() {
        return maxVisibleItems != RecyclerView.NO_POSITION;
    }


    private boolean isOutOfBounds(float offset) {
        // Offsets are relative to the centred slot. An item is kept while its leading edge is not
        // beyond the end of the space and it has not fully passed the start padding.
        return offset > getMaxBound() || offset < getMinBound();
    }

    private void resetViewTransform(View view) {
        view.setRotation(0);
        view.setRotationY(0);
        view.setRotationX(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
    }

    float getMaxScrollOffset() {
        // Without looping, scrolling stays within 0..(count - 1) * itemDistance, mirrored to
        // negative values when reversed; 5 items at distance 300 give 0..1200.
        return reversed ? 0 : (getItemCount() - 1) * itemDistance;
    }

    float getMinScrollOffset() {
        return reversed ? -(getItemCount() - 1) * itemDistance : 0;
    }


    private void layoutView(View view, float offset) {
        // The main axis gets startOffset plus the offset, and the cross axis gets crossOffset.
        // transformItem then receives the same offset.
        int tempItemOffsetX = getItemOffsetX(view, offset);
        int tempItemOffsetY = getItemOffsetY(view, offset);

        if (orientation == VERTICAL) {
            layoutDecorated(view, crossOffset + tempItemOffsetX, startOffset + tempItemOffsetY,
                    crossOffset + tempItemOffsetX + itemThickness, startOffset + tempItemOffsetY + itemSize);
        } else {
            layoutDecorated(view, startOffset + tempItemOffsetX, crossOffset + tempItemOffsetY,
                    startOffset + tempItemOffsetX + itemSize, crossOffset + tempItemOffsetY + itemThickness);
        }

        transformItem(view, offset);
    }

    protected int getItemOffsetX(View itemView, float offset) {
        return orientation == VERTICAL ? 0 : (int) offset;
    }

    protected int getItemOffsetY(View itemView, float offset) {
        return orientation == VERTICAL ? (int) (offset) : 0;
    }

    protected float getMaxBound() {
        return helper.getTotalSpace() - startOffset;
    }

    protected float getMinBound() {
        return -itemSize - helper.getStartAfterPadding() - startOffset;
    }

    public int getCurrentPosition() {
        if (getItemCount() == 0) return 0;
        int position = getScrolledIndex();
        // Without looping, the rounded index is the position, with its sign dropped for reversed
        // layouts.
        if (!infiniteLoop) return Math.abs(position);
        // In loop mode the index is wrapped into 0..count-1. Not reversed, 5 items and index -2
        // give 5 + (-2) = 3; reversed, index 3 gives 5 - 3 = 2.
        if (!reversed) {
            if (position >= 0) {
                position = position % getItemCount();
            } else {
                position = getItemCount() + position % getItemCount();
            }

        } else {
            if (position > 0) {
                position = getItemCount() - position % getItemCount();
            } else {
                position = (-position) % getItemCount();
            }
        }

        // An exact multiple can land on count, for example index -5 gives 5 + 0, so it folds back
        // to 0.
        if (position == getItemCount()) position = 0;
        return position;
    }

    @Override
    public View findViewByPosition(int position) {
        int itemCount = getItemCount();
        if (itemCount == 0) {
            return null;
        }

        // Reverses the wrapping done in layoutItems. With 5 items, key -1 matches position 4, key
        // -5 matches 0 and key 7 matches 2, and the first matching entry is returned.
        for (int i = 0; i < positionViews.size(); i++) {
            int pos = positionViews.keyAt(i);
            if (pos >= 0) {
                if (position == pos % itemCount) return positionViews.valueAt(i);
            } else {
                int start = pos % itemCount;
                if (start == 0) start = -itemCount;
                if (start + itemCount == position) return positionViews.valueAt(i);
            }
        }

        return null;
    }

    private int getScrolledIndex() {
        // Index of the nearest item: scrollOffset 449 at distance 300 rounds to 1, and 451 rounds
        // to 2.
        return Math.round(scrollOffset / itemDistance);
    }

    private float getNormalizedOffset() {
        float offset;
        if (reversed) {
            if (infiniteLoop) {
                // Java's remainder keeps the sign of scrollOffset, so an offset of the other sign
                // is shifted by one full lap.
                if (scrollOffset <= 0) {
                    offset = scrollOffset % (itemDistance * getItemCount());
                } else {
                    float start = -getItemCount() * itemDistance;
                    offset = start + scrollOffset % (itemDistance * getItemCount());
                }
            } else {
                offset = scrollOffset;
            }
        } else {
            if (infiniteLoop) {
                if (scrollOffset >= 0) {
                    // Example: 5 items, distance 300 and scrollOffset -600 give 1500 - 600 = 900.
                    offset = scrollOffset % (itemDistance * getItemCount());
                } else {
                    float start = getItemCount() * itemDistance;
                    offset = start + scrollOffset % (itemDistance * getItemCount());
                }
            } else {
                offset = scrollOffset;
            }
        }

        return offset;
    }

    public int getOffsetForItem(int pos) {
        if (infiniteLoop) {
            // In loop mode the target is reached by moving pos minus the current position from the
            // current index, staying in the current lap.
            int currentPos = reversed ? getCurrentPosition() - pos : pos - getCurrentPosition();
            return (int) (((getScrolledIndex() + currentPos) * itemDistance - scrollOffset) * getScrollScale());
        } else {
            // Example: pos 3, distance 300 and scrollOffset 450 give 450 pixels at the default
            // scale.
            return (int) ((pos * (reversed ? -itemDistance : itemDistance) - scrollOffset) * getScrollScale());
        }
    }

    /**
     * Measured from the far cross-axis edge. Removing the views makes the next layout use the new
     * value, as in setMaxVisibleItems.
     */
    public void setEdgeOffset(int edgeOffset) {
        assertNotInLayoutOrScroll(null);
        if (this.edgeOffset == edgeOffset) return;
        this.edgeOffset = edgeOffset;
        removeAllViews();
    }

    protected abstract float calculateItemDistance();

    /**
     * Pixels per offset unit; scroll deltas are divided by it, and getOffsetForItem multiplies by
     * it.
     */
    protected float getScrollScale() {
        return 1f;
    }

    protected void onLayoutFinished() {
    }

    protected abstract void transformItem(View orgItem, float offset);

    /**
     * Read only when sortByItemZ is set. A key above the previous item's puts the view on top; any
     * other key places it beneath all others.
     */
    protected float getItemSortKey(View orgItem, float offset) {
        return 0;
    }

    /**
     * The Parcel constructor must read in the order writeToParcel writes: position as an int,
     * offset as a float, then reversed as an int 1 or 0.
     */
    private static class SavedState implements Parcelable {

        int position;
        float offset;
        boolean reversed;

        SavedState() {

        }

        SavedState(Parcel in) {
            position = in.readInt();
            offset = in.readFloat();
            reversed = in.readInt() == 1;
        }

        /**
         * Copies the fields, so pendingState and the returned state are separate objects from the
         * one passed in.
         */
        public SavedState(SavedState other) {
            position = other.position;
            offset = other.offset;
            reversed = other.reversed;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
            dest.writeFloat(offset);
            dest.writeInt(reversed ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
