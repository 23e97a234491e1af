/*
 * Contract pairing the home screen view with its presenter. The view exposes its list, toolbar
 * controls and host activity, and the presenter receives lifecycle, subscription and pixel refresh
 * events.
 */
package com.cydelor.pixelart.ui.home;

import android.support.v7.widget.RecyclerView;

import com.cydelor.pixelart.bean.PixelBean;

public class HomeContract {

    /**
     * The type parameter lets a view name the presenter type it accepts.
     */
    public interface HomeView<T extends HomePresenter> {

        void setPresenter(T presenter);

        void updateEmptyState();

        void refreshData();

        MainActivity getHostActivity();

        RecyclerView getRecyclerView();

        void setAdapter(RecyclerView.Adapter adapter);

        void openSubscribe();

        void hideToolbar();

        void resetToolbarAlpha();
    }

    public interface HomePresenter {

        void onViewCreated();

        void onResume();

        void onSubscribed();

        void onPixelRefreshed(PixelBean pixel);

        void onAllPixelsRefreshed(PixelBean pixel);

        void onListRefreshed(PixelBean pixel);

        void onStop();

        void onPause();
    }
}
