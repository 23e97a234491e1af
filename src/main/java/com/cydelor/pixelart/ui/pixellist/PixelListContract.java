/*
 * Defines the view and presenter sides of the "my works" list: the view supplies the host activity
 * and the RecyclerView and switches an empty state, and the presenter fills, refreshes and updates
 * the list.
 */
package com.cydelor.pixelart.ui.pixellist;

import android.support.v7.widget.RecyclerView;

import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.ui.home.MainActivity;

public class PixelListContract
{
    /**
     * T ties a view to the presenter type it accepts in setPresenter.
     */
    public interface PixelListView<T extends PixelListContract.PixelListPresenter>
    {
        void onPresenterReady();

        void setPresenter(T presenter);

        MainActivity getHostActivity();

        RecyclerView getRecyclerView();

        void setAdapter(RecyclerView.Adapter adapter);

        void updateEmptyView();
    }

    public interface PixelListPresenter
    {
        /**
         * 初始化列表并加载数据
         */
        void start();

        void stop();

        /**
         * 刷新列表数据
         */
        void refresh();

        /**
         * PixelBean的字段发生变化时，调用
         *
         * @param pixelBean pixelBean
         */
        void onPixelBeanUpdated(PixelBean pixelBean);

    }
}
