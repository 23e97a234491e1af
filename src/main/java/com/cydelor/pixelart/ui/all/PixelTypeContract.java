/*
 * Declares both sides of one category tab: the view gives its presenter the host activity, the
 * list and the tab index, and takes back an adapter and UI updates, while the presenter receives
 * the lifecycle steps.
 */
package com.cydelor.pixelart.ui.all;

import android.support.v7.widget.RecyclerView;

/**
 * Pairs one tab of the category screen with its presenter.
 */
public class PixelTypeContract {

    public interface View<T extends Presenter> {

        void setPresenter(Presenter presenter);

        AllPixelActivity getPixelActivity();

        RecyclerView getRecyclerView();

        void setAdapter(RecyclerView.Adapter adapter);

        void updateEmptyView();

        void openSubscribe();

        int getTypeIndex();
    }

    public interface Presenter {

        void onCreate();

        void onViewCreated();

        void onStart();

        void onResume();

        void onPause();

        void onStop();
    }
}
