/*
 * Drives the "my works" grid. start() builds a Pager of PixelBeans, a two-column grid and a
 * PixelAdapter over that pager, then loads the works through PixelDataModel and refreshes the
 * adapter and the empty view. A tap opens a DownloadDialog and a long press opens a
 * PixelActionDialog; both can lead to the delete confirmation, which removes the work from the
 * pager, storage and disk and broadcasts the change. onPixelBeanUpdated merges a changed work into
 * the pager and puts it at the top when it is new and has both images.
 */
package com.cydelor.pixelart.ui.pixellist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.list.adapter.OnItemClickListener;
import com.cydelor.common.list.adapter.OnItemLongClickListener;
import com.cydelor.pixelart.adapter.PixelAdapter;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.pager.Pager;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.ui.EffectChooseActivity;
import com.cydelor.pixelart.ui.GiftItemDecoration;
import com.cydelor.pixelart.ui.PixelGameActivity;
import com.cydelor.pixelart.util.DialogUtil;
import com.cydelor.pixelart.view.DownloadDialog;
import com.cydelor.pixelart.view.PixelActionDialog;

import hk.pix.editer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PixelListPresenterImpl implements OnItemClickListener, OnItemLongClickListener, PixelListContract.PixelListPresenter
{
    private PixelListContract.PixelListView view;

    private PixelDataModel model;

    /**
     * Created in start() and null before that, which onPixelBeanUpdated checks for.
     */
    private Pager<PixelBean> pixelPager;

    /**
     * Null until start(), so refreshAdapter and notifyItemChanged skip calls made before then.
     */
    private PixelAdapter adapter;

    public PixelListPresenterImpl(PixelListContract.PixelListView view, PixelDataModel model)
    {
        this.view = view;
        this.model = model;
        // Registers with the view from inside the constructor, so callers only need to construct
        // this object.
        view.setPresenter(this);
        view.onPresenterReady();
    }

    @Override
    public void start()
    {
        // The pager must exist first, because the adapter is built over it and reads its items
        // from it.
        initPager();
        view.getRecyclerView().setLayoutManager(new GridLayoutManager(view.getHostActivity(), 2));
        view.getRecyclerView().addItemDecoration(new GiftItemDecoration(view.getHostActivity()));

        adapter = new PixelAdapter(view.getHostActivity(), pixelPager, view.getRecyclerView(), true);
        view.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        loadPixelList();
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void refresh()
    {
        refreshAdapter();
    }

    @Override
    public void onItemClick(View itemView, int position)
    {
        // A position with no bean in the pager is ignored, so no event is logged and no dialog
        // opens.
        PixelBean pixelBean = pixelPager.get(position);
        if (pixelBean == null)
        {
            return;
        }

        // 埋点-作品点击量
        Map params = new HashMap(1);
        params.put("material_ID", pixelBean.getId() + "");
        EventCollector.logEventWithParams(view.getHostActivity(), "myworls_material_click", params);

        // Every clicked view id, the layout id included, opens the same DownloadDialog.
        switch (itemView.getId())
        {
            case R.id.constraintLayout:
            default:
            {
                new DownloadDialog(
                        view.getHostActivity(),
                        detailListener,
                        false,
                        pixelBean).show();

            }
            break;
        }
    }

    @Override
    public void onItemLongClick(View itemView, int position)
    {
        PixelBean pixelBean = pixelPager.get(position);
        if (pixelBean != null)
        {
            new PixelActionDialog(view.getHostActivity(), pixelBean, itemListener).show();
        }
    }

    private void deleteItem(PixelBean pixelBean)
    {
        // No dialog is passed, so only the confirmation itself is dismissed.
        showDeleteConfirm(pixelBean, null);
    }

    private void showDeleteConfirm(final PixelBean pixelBean, final Dialog dialog)
    {

        DialogUtil.createDeleteDialog(
            view.getHostActivity(),
            view.getHostActivity().getResources().getString(R.string.str_delete_confirm),
            new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {

                    dialogInterface.dismiss();

                    // After confirming, the steps run in this order: drop the bean from the pager
                    // and redraw, update the empty state, delete the stored record and then the
                    // files, broadcast the bean, and save labelled data. A host dialog given by
                    // the caller is closed last, and a null bean only closes the confirmation.
                    if (null != pixelBean)
                    {
                        pixelPager.remove(pixelBean);
                        refreshAdapter();
                        view.updateEmptyView();
                        PixelDataManager.getInstance().deletePixelBean(pixelBean);
                        model.deleteBeanFiles(pixelBean);
                        // 删除后发送刷新广播
                        sendRefreshBroadcast(pixelBean);
                        PixelDataManager.getInstance().saveLabelledPixelData(pixelBean);

                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                    }
                }
            }).show();
    }

    private PixelActionDialog.ActionListener itemListener = new PixelActionDialog.ActionListener()
    {
        @Override
        public void onShare(PixelBean pixelBean)
        {
            // The effect screen loads the work's picture and painted cells, then shares them.
            Intent intent = new Intent(view.getHostActivity(), EffectChooseActivity.class);
            intent.putExtra("openGiftPixelBean", pixelBean);
            view.getHostActivity().startActivity(intent);
        }

        @Override
        public void onEdit(PixelBean pixelBean)
        {
            Intent intent = new Intent(view.getHostActivity(), PixelGameActivity.class);
            intent.putExtra("openGiftPixelBean", pixelBean);
            view.getHostActivity().startActivity(intent);
        }

        @Override
        public void onDelete(PixelBean pixelBean)
        {
            deleteItem(pixelBean);
        }
    };

    private void sendRefreshBroadcast(PixelBean pixelBean)
    {
        // FeatureActivity registers a receiver for this action and passes the bean from
        // "extra_data" to its presenter's updateBean.
        Intent intent = new Intent("action_refresh_pixel_single");
        intent.putExtra("extra_data", pixelBean);
        LocalBroadcastManager.getInstance(view.getHostActivity()).sendBroadcast(intent);
    }

    private DownloadDialog.PixelDetailListener detailListener = new DownloadDialog.PixelDetailListener()
    {
        @Override
        public void onOpenGame(PixelBean pixelBean)
        {
            Intent intent = new Intent(view.getHostActivity(), PixelGameActivity.class);
            intent.putExtra("openGiftPixelBean", pixelBean);
            view.getHostActivity().startActivity(intent);
        }

        @Override
        public void onDeleteRequested(PixelBean pixelBean, Dialog dialog)
        {
            showDeleteConfirm(pixelBean, dialog);
        }
    };

    private void loadPixelList()
    {
        // makeLoading is matched by finishLoading in both the success callback and the failure
        // callback.
        pixelPager.makeLoading();
        model.loadPixelBeans(new PixelDataModel.LoadCallback()
        {
            @Override
            public void onLoaded(List<PixelBean> pixelBeanList)
            {
                pixelPager.finishLoading();
                // A null list leaves the pager as it was, but the empty view is still updated.
                if (pixelBeanList != null)
                {
                    pixelPager.clear();
                    pixelPager.addAll(pixelBeanList);
                    // All works arrive from one query, so the pager records a single page.
                    pixelPager.setPageCount(1);
                    refreshAdapter();
                }
                view.updateEmptyView();
            }

            @Override
            public void onLoadFailed(int errorCode)
            {
                pixelPager.finishLoading();
            }
        });
    }

    private void initPager()
    {
        // Twenty items per page, with pages counted from 1.
        int pageSize = 20;
        int startPage = 1;
        pixelPager = new Pager<>(pageSize, startPage);
    }

    private void refreshAdapter()
    {
        if (adapter != null)
        {
            adapter.notifyDataChanged();
        }
    }

    private void notifyItemChanged(int position)
    {
        if (adapter != null)
        {
            adapter.refreshItem(position);
        }
    }

    @Override
    public void onPixelBeanUpdated(PixelBean pixelBean)
    {
        if (pixelBean == null || pixelPager == null)
        {
            return;
        }

        // With an empty pager, a bean whose two image paths are both set goes in at index 0, and
        // the empty view is updated. Otherwise, a bean already in the pager has its fields copied
        // into the stored instance, and only that row is redrawn. A bean that is not found is put
        // at the top with a full refresh if both paths are set, and it is dropped if either path
        // is missing.
        if (pixelBean.getFrImagePath() != null && pixelBean.getBgImagePath() != null
                && pixelPager.size() == 0)
        {
            pixelPager.add(0, pixelBean);
            refreshAdapter();
            view.updateEmptyView();
        }
        else
        {
            int position = pixelPager.indexOf(pixelBean);
            if (position != -1)
            {
                PixelBean needUpdateBean = pixelPager.get(position);
                needUpdateBean.setPixelBean(pixelBean);
                notifyItemChanged(position);
            }
            else
            {
                if (pixelBean.getFrImagePath() != null && pixelBean.getBgImagePath() != null)
                {
                    pixelPager.add(0, pixelBean);
                    refreshAdapter();
                }
            }
        }
    }
}
