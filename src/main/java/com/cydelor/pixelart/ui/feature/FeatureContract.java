/*
 * Defines the pairing between the feature screen and its presenter. The presenter takes lifecycle
 * calls, bean updates and requests to open a bean. The view hands back its activity and
 * RecyclerView, and accepts the adapter, an error signal and the end of loading.
 */
package com.cydelor.pixelart.ui.feature;

import android.support.v7.widget.RecyclerView;

import com.cydelor.pixelart.bean.PixelBean;

public class FeatureContract {

    public interface FeatureView<T extends FeatureContract.Presenter> {

        void setPresenter(Presenter presenter);

        void setAdapter(RecyclerView.Adapter adapter);

        FeatureActivity getActivity();

        RecyclerView getRecyclerView();

        void showError();

        void hideLoading();

    }

    public interface Presenter {
        /**
         * LifeCycle
         */
        void attach();

        void start();

        void resume();

        void pause();

        void stop();

        void destroy();

        /**
         * Update the pixel bean
         */
        void updateBean(PixelBean bean);

        /**
         * Open the pixel bean
         *
         * @param bean the bean to open
         */
        void openBean(PixelBean bean);


    }
}
