/*
 * Calls the abstract onLoadMore when a list has been scrolled to its end and comes to rest. For a
 * RecyclerView, scrollListener checks on each idle state whether the last laid-out child is the
 * adapter's last item. For an AbsListView, absScrollListener records in reachedEnd whether the end
 * is near during onScroll and fires onLoadMore on idle, first forwarding both callbacks to
 * externalScrollListener when one is set.
 */
package com.cydelor.common.list;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

public abstract class LoadMoreScrollListener {
    RecyclerView recyclerView;
    AbsListView.OnScrollListener externalScrollListener;
    boolean reachedEnd;

    public LoadMoreScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Field initializers run before the constructor body, so scrollListener already exists
        // when it is registered here.
        recyclerView.addOnScrollListener(scrollListener);
    }

    public abstract void onLoadMore();

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // the last attached child is the last adapter item
                    int itemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
                    // E.g. with 20 items it fires when the last child is at position 19; it fires
                    // again on every stop at the end, so a subclass sees repeated calls.
                    if (itemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                        LoadMoreScrollListener.this.onLoadMore();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    AbsListView.OnScrollListener absScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (reachedEnd) {
                    onLoadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (externalScrollListener != null) {
                externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // E.g. first 12, visible 8, total 21 gives 20 >= 20, so the end counts as reached one
            // item before the last is on screen; a total of 0 is never the end.
            reachedEnd = totalItemCount > 0 ? (firstVisibleItem + visibleItemCount >= totalItemCount - 1) : false;
        }
    };


}
