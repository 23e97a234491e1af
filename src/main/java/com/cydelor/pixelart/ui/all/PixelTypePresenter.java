/*
 * Loads and shows the items of one category, and decides what happens when an item is tapped.
 * onCreate builds the pager, and onViewCreated sets a two-column grid with an adapter that reads
 * straight from that pager. It first fills the pager from HomePresenter's in-memory category list,
 * then from local storage and the server, and loads more pages near the end of the list. A tap is
 * routed by the item's tags to the subscription screen, the share dialog, the rate dialog, a
 * preview dialog or the game screen. The pager is the state shared by loading, the adapter and
 * click handling.
 */
package com.cydelor.pixelart.ui.all;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.list.LoadMoreScrollListener;
import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.common.list.adapter.OnItemClickListener;
import com.cydelor.pixelart.adapter.PixelAdapter;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.pager.Pager;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.ui.PixelGameActivity;
import com.cydelor.pixelart.ui.home.HomePresenter;
import com.cydelor.pixelart.util.ClickUtil;
import com.cydelor.pixelart.view.DownloadDialog;
import com.cydelor.pixelart.view.PixelUnlockDialog;
import com.cydelor.pixelart.view.RateUnlockDialog;
import com.cydelor.pixelart.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PixelTypePresenter implements OnItemClickListener,PixelTypeContract.Presenter {

    private PixelTypeContract.View view;
    private PixelAdapter pixelAdapter;
    private Pager<PixelBean> pager;
    private PixelTypeRepository repository;
    /**
     * Item that sent the user to the subscription screen; set just before openSubscribe is called.
     */
    private PixelBean selectedBean;
    private PixelUnlockDialog unlockDialog;
    /**
     * Item unlocked by rating, remembered so that the next onResume opens its game after the rate
     * flow returns.
     */
    private PixelBean pendingUnlockBean;

    /**
     * The constructor registers itself with the view, which is how the fragment obtains its
     * presenter field.
     */
    public PixelTypePresenter(PixelTypeContract.View<PixelTypeContract.Presenter> view, PixelTypeRepository repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    @Override
    public void onViewCreated() {
        view.getRecyclerView().setLayoutManager(new GridLayoutManager(view.getPixelActivity(), 2));
        view.getRecyclerView().addItemDecoration(new GridSpacingDecoration(view.getPixelActivity()));
        view.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter is given the pager itself, so later changes to the pager show up after
        // refreshAdapter or notifyItemChanged.
        pixelAdapter = new PixelAdapter(view.getPixelActivity(), pager, view
                .getRecyclerView());
        view.setAdapter(pixelAdapter);

        pixelAdapter.setOnItemClickListener(this);
        // The listener is created around the RecyclerView and not kept; whenever it asks for more,
        // loadMoreIfNeeded decides whether to fetch.
        new LoadMoreScrollListener(view.getRecyclerView()) {
            @Override
            public void onLoadMore() {
                loadMoreIfNeeded();
            }
        };

        loadCachedData();
    }

    @Override
    public void onCreate() {
        initPager();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

        if (pendingUnlockBean != null) {
            // A clone is opened and the field is cleared afterwards, so each rate unlock opens the
            // game only once.
            PixelBean pixelBean = pendingUnlockBean.clone();
            openGame(pixelBean);
            pendingUnlockBean = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    private void initPager() {
        pager = new Pager<>(20, 1);
        // The pager starts with one page, so nothing counts as loaded beyond it until a server
        // load sets the real count.
        pager.setPageCount(1);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Quick repeated taps are dropped before any event is logged.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        selectedBean = null;
        PixelBean pixelBean = pager.get(position);
        if (pixelBean == null) {
            return;
        }
        Map<String, String> map = new HashMap<>(1);
        map.put("material_ID", "" + pixelBean.getId());
        EventCollector.logEventWithParams(v.getContext(), "materialgroup_material_click", map);
        // removeTag returns true only if the tag was present; only then is the cell redrawn and
        // the changed item saved.
        if (pixelBean.removeTag("1")) {
            notifyItemChanged(position);
            PixelDataManager.getInstance().saveLabelledPixelData(pixelBean);
        }
        // Items without a local path stop here, after the click event has been logged.
        if (pixelBean.getLocalPath() != null) {
            if (pixelBean.hasVipTag()) {
                EventCollector.logEventWithParams(v.getContext(), "materialgroup_VIP_material_click", map);
            }
            // When needsUpdate is true, the lock tags are not checked and the item goes straight
            // to preview or the game; otherwise the VIP, share and rate tags are checked in that
            // order.
            if (SubscribeManager.getInstance().needsUpdate(view.getPixelActivity())) {
                showPreviewOrDialog(pixelBean, v.getContext());
            } else {
                if (pixelBean.hasVipTag()) {
                    this.selectedBean = pixelBean;
                    view.openSubscribe();
                } else if (pixelBean.hasShareTag()) {
                    view.getPixelActivity().showShareDialog(pixelBean, shareListener, position, pixelAdapter);
                } else if (pixelBean.hasRateUnLockTag()) {
                    view.getPixelActivity().showRateDialog(pixelBean, rateListener, position, pixelAdapter);
                    Map<String, String> rateMap = new HashMap<>(1);
                    rateMap.put("material_ID", "" + pixelBean.getId());
                    EventCollector.logEventWithParams(view.getPixelActivity(), "materialgroup_rate_material_click", rateMap);
                } else {
                    showPreviewOrDialog(pixelBean, v.getContext());
                }
            }
        }
    }

    private void showPreviewOrDialog(PixelBean pixelBean, Context context) {
        // A preview dialog is shown only when the background, draw-data and foreground paths are
        // all set; otherwise the game opens directly.
        if (pixelBean.getBgImagePath() != null &&
                pixelBean.getDrawDataPath() != null &&
                pixelBean.getFrImagePath() != null) {
            DownloadDialog pixelDetailPreViewDialog =
                    new DownloadDialog(context, detailListener, true, pixelBean);
            pixelDetailPreViewDialog.show();
        } else {
            openGame(pixelBean);
        }
    }

    private void openGame(PixelBean pixelBean) {
        Intent intent = new Intent(view.getPixelActivity(), PixelGameActivity.class);
        intent.putExtra("openGiftPixelBean", pixelBean);
        view.getPixelActivity().startActivity(intent);
    }

    private ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {

        @Override
        public void onShareComplete(PixelBean pixelBean, BaseRecyclerAdapter pixelAdapter, int index) {
            // The game opens only if the share tag was actually removed; an item without that tag
            // stays as it is after sharing.
            if (pixelBean.removeTag("4")) {
                notifyItemChanged(index);
                PixelDataManager.getInstance().saveLabelledPixelData(pixelBean);
                openGame(pixelBean);
            }
        }
    };

    private RateUnlockDialog.RateListener rateListener = new RateUnlockDialog.RateListener() {
        @Override
        public void onRateUnlock(PixelBean pixelBean, int position, BaseRecyclerAdapter adapter) {
            if (pixelBean.removeTag("5")) {
                notifyItemChanged(position);
                PixelDataManager.getInstance().saveLabelledPixelData(pixelBean);
                // The game is not opened here but in the next onResume, after the rating flow has
                // left and returned to the activity.
                pendingUnlockBean = pixelBean;
            }
        }
    };

    private PixelUnlockDialog.UnlockListener unlockListener = new PixelUnlockDialog.UnlockListener() {
        @Override
        public void onUnlock(PixelBean pixelBean) {
            selectedBean = pixelBean;
            if (null != unlockDialog && unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
            view.openSubscribe();
        }
    };

    private DownloadDialog.PixelDetailListener detailListener = new DownloadDialog.PixelDetailListener() {
        @Override
        public void onOpenGame(PixelBean pixelBean) {
            openGame(pixelBean);
        }

        @Override
        public void onDeleteRequested(PixelBean pixelBean, Dialog pixelDetailDialog) {

        }
    };

    private void loadFirstPage() {
        // A load already in progress blocks a new first-page request, so callers can invoke this
        // freely.
        if (pager.isLoading()) {
            return;
        }
        loadPage(true);
    }

    public void loadPage(boolean firstPage) {
        pager.makeLoading();
        // The first page is always page 1; otherwise the next index is current plus one, for
        // example page 3 after page 2.
        int index = firstPage ? 1 : pager.getCurrentIndex() + 1;
        int pageSize = pager.getPageSize();
        repository.loadRemote(index, pageSize, new PixelTypeRepository.LoadCallback() {
            @Override
            public void onSuccess(List<PixelBean> pixelBeans) {
                pager.finishLoading();
                if (firstPage) {
                    pager.resetIndex();
                } else {
                    pager.indexUp();
                }
                if (pixelBeans != null) {
                    // With a page size of 20, 12 items returned on page 3 set the page count to 3,
                    // which ends loading; 20 items set it to 4, so one more page can be requested.
                    if (pixelBeans.size() < pager.getPageSize()) {
                        pager.setPageCount(pager.getCurrentIndex());
                    } else {
                        pager.setPageCount(pager.getCurrentIndex() + 1);
                    }
                    // Items already in the pager, by PixelBean's equality, are removed from the
                    // fetched list before insertion, so the list shows no duplicates.
                    removeExistingBeans(pixelBeans);
                    if (firstPage) {
                        // Items from a fresh first page go in front of any cached or locally
                        // loaded items; later pages are appended.
                        pager.addAll(0, pixelBeans);
                    } else {
                        pager.addAll(pixelBeans);
                    }
                    refreshAdapter();
                    // Only the fetched items that were not already in the pager are saved to local
                    // storage.
                    repository.saveLocal(pixelBeans);
                } else {
                    // A null payload is treated as the last page.
                    pager.setPageCount(pager.getCurrentIndex());
                }
                view.updateEmptyView();
            }

            @Override
            public void onError(int code) {
                pager.finishLoading();
                view.updateEmptyView();
            }
        }, view.getTypeIndex());
    }

    private void removeExistingBeans(List<PixelBean> pixelBeans) {
        if (pixelBeans != null && pager != null
            ) {
            pixelBeans.removeAll(pager);
        }
    }

    private void refreshAdapter() {
        if (pixelAdapter != null) {
            pixelAdapter.notifyDataSetChanged();
        }
    }

    private void notifyItemChanged(int position) {
        if (null != pixelAdapter) {
            pixelAdapter.notifyItemChanged(position);
        }
    }

    private void loadCachedData() {
        pager.makeLoading();
        if (view == null ||
                HomePresenter.pixelTypes == null ||
                HomePresenter.pixelTypes.size() <= view.getTypeIndex() + 1) {
            loadLocalData();
        } else {
            ArrayList<PixelBean> beans = HomePresenter.pixelTypes.get(view.getTypeIndex() + 1).getPixelBeans().getList();
            if (beans == null || beans.size() <= 0) {
                loadLocalData();
            } else {
                // The in-memory list is shown as a single page, and no server request is made on
                // this path.
                pager.finishLoading();
                pager.clear();
                pager.addAll(beans);
                pager.setPageCount(1);
                view.updateEmptyView();
                refreshAdapter();
            }
        }
    }

    private void loadLocalData() {
        pager.makeLoading();
        repository.loadLocal(new PixelTypeRepository.LoadCallback() {
            @Override
            public void onSuccess(List<PixelBean> pixelBeans) {
                pager.finishLoading();
                // Stored items are shown first, then a server refresh for page 1 starts; it can
                // proceed because finishLoading has just cleared the loading flag.
                if (pixelBeans != null && !pixelBeans.isEmpty()) {
                    pager.clear();
                    pager.addAll(pixelBeans);
                    pager.setPageCount(1);
                    refreshAdapter();
                    loadFirstPage();
                }
                // If nothing was stored and nothing is shown yet, the server is asked for page 1;
                // otherwise the empty view is updated for what is shown.
                if (pager.isEmpty()) {
                    loadFirstPage();
                } else {
                    view.updateEmptyView();
                }
            }

            @Override
            public void onError(int code) {
                pager.finishLoading();
                // With nothing read from storage, the server is asked, as for an empty result.
                loadFirstPage();
            }
        }, view.getTypeIndex());
    }

    private void loadMoreIfNeeded() {
        // Nothing is fetched past the last page or while a load is running.
        if (pager.isLastPage() || pager.isLoading()) {
            return;
        }
        // Fewer items than one page, for example 8 with a page size of 20, means the list cannot
        // need a second page, so nothing is fetched.
        if (pager.size() < pager.getPageSize()) {
            return;
        }
        loadPage(false);
    }
}
