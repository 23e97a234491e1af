/*
 * Drives the home screen list. It builds ten rows in the static pixelTypes list: an untitled
 * banner row at index 0 and nine titled rows. It binds them to a PixelTypeAdapter and fills them
 * from stored pixels first, then from paged server results, while the banner row is filled from
 * stored and then remote feature entries. Taps arrive through the two onItemClick overloads and go
 * to category screens, feature screens or onPixelClick, which may remove a one-time tag and show
 * share, rate, detail or subscribe steps before starting PixelGameActivity. Unlocks that finish
 * outside the click wait in pendingUnlockBean and pendingVipBean until onResume or onSubscribed
 * opens the game. onViewCreated must run before any load, because the load callbacks use adapter
 * and pixelTypes.
 */
package com.cydelor.pixelart.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.common.list.adapter.OnItemClickListener;
import com.cydelor.pixelart.adapter.PixelTypeAdapter;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.PixelTypeBean;
import com.cydelor.pixelart.bean.pager.Pager;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.ui.PixelGameActivity;
import com.cydelor.pixelart.ui.all.AllPixelActivity;
import com.cydelor.pixelart.ui.feature.FeatureActivity;
import com.cydelor.pixelart.ui.gift.GiftScheduler;
import com.cydelor.pixelart.view.DownloadDialog;
import com.cydelor.pixelart.view.PixelUnlockDialog;
import com.cydelor.pixelart.view.RateUnlockDialog;
import com.cydelor.pixelart.view.ShareDialog;

import hk.pix.editer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePresenter implements OnItemClickListener, ItemClickListener, HomeContract.HomePresenter {
    private PixelTypeAdapter adapter;
    /**
     * All loaded pixels in load order, also used directly as a List (removeAll, contains,
     * isEmpty). Its loading flag is checked only by loadFirstPageIfIdle; loadPixels itself starts
     * regardless.
     */
    private Pager<PixelBean> pager;
    private ShareDialog shareDialog;

    /**
     * Set by rateListener once the rate tag is removed; onResume opens a copy of it in the game
     * and clears it.
     */
    private PixelBean pendingUnlockBean;
    private ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {

        @Override
        public void onShareComplete(PixelBean bean, BaseRecyclerAdapter adapter, int position) {
            // Everything below runs only when removeTag("4") returns true. In that case the row is
            // dropped from the adapter it was tapped in, the relabelled bean is saved, and the
            // game opens at once.
            if (bean.removeTag("4")) {
                // A NEW tap may have taken the row out already; then position holds another one.
                if (position < adapter.getItemCount() && adapter.getItem(position) == bean) {
                    adapter.removeItem(position);
                }
                PixelDataManager.getInstance().saveLabelledPixelData(bean);
                openPixelGame(bean);
            }
        }
    };

    /**
     * Bean waiting for a subscription. It is set on a VIP tap or by vipListener, cleared at the
     * start of every onPixelClick, and cleared after onSubscribed opens it.
     */
    private PixelBean pendingVipBean;
    private PixelUnlockDialog vipDialog;
    private PixelUnlockDialog.UnlockListener vipListener = new PixelUnlockDialog.UnlockListener() {
        @Override
        public void onUnlock(PixelBean bean) {
            // Stored before the dialog closes and the subscribe screen opens, so onSubscribed can
            // launch it afterwards.
            pendingVipBean = bean;
            if (vipDialog != null && vipDialog.isShowing()) {
                vipDialog.dismiss();
            }
            view.openSubscribe();
        }
    };

    private RateUnlockDialog.RateListener rateListener = new RateUnlockDialog.RateListener() {
        @Override
        public void onRateUnlock(PixelBean bean, int position, BaseRecyclerAdapter adapter) {
            // Same removal rule as shareListener, but the game is not opened here: the bean is
            // parked in pendingUnlockBean and opened by the next onResume.
            if (bean.removeTag("5")) {
                if (position < adapter.getItemCount() && adapter.getItem(position) == bean) {
                    adapter.removeItem(position);
                }
                PixelDataManager.getInstance().saveLabelledPixelData(bean);
                pendingUnlockBean = bean;
            }
        }
    };
    private RateUnlockDialog rateDialog;

    private DownloadDialog.PixelDetailListener downloadListener = new DownloadDialog.PixelDetailListener() {
        @Override
        public void onOpenGame(PixelBean bean) {
            // The detail dialog's open action leads to the same game launch as a direct tap.
            openPixelGame(bean);
        }

        @Override
        public void onDeleteRequested(PixelBean pixelBean, Dialog dialog) {
        }
    };


    private PixelRepository repository;
    private HomeContract.HomeView view;
    /**
     * Static, so it is shared by every presenter instance and outlives this one. initTypes
     * replaces it, and the row order set there fixes the indexes used elsewhere: 0 is the banner,
     * 1 is the typeNew row, 2 to 9 are the categories.
     */
    public static List<PixelTypeBean> pixelTypes;

    public HomePresenter(HomeContract.HomeView view, PixelRepository repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
        view.refreshData();
    }

    @Override
    public void onViewCreated() {
        // initTypes must come first because the adapter is built over pixelTypes. The loads at the
        // end call adapter and pixelTypes from their callbacks, so they must follow setAdapter.
        initTypes();
        view.getRecyclerView().setLayoutManager(new LinearLayoutManager(view.getHostActivity()));
        view.getRecyclerView().addItemDecoration(new MainItemDecoration(view.getHostActivity()));
        view.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new PixelTypeAdapter(view.getHostActivity(), pixelTypes, view.getRecyclerView());
        view.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setItemClickListener(this);
        loadFeatured();
        loadPixelData();
    }

    @Override
    public void onResume() {
        // A copy is opened and the field cleared, so a bean unlocked by rating launches exactly
        // once, on the first resume after the rate callback.
        if (pendingUnlockBean != null) {
            openPixelGame(pendingUnlockBean.clone());
            pendingUnlockBean = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Null beans are ignored by all three refresh handlers.
     */
    @Override
    public void onPixelRefreshed(PixelBean bean) {
        if (bean != null) {
            adapter.updatePixel(bean);
        }
    }

    @Override
    public void onAllPixelsRefreshed(PixelBean bean) {
        if (bean != null) {
            openPixelGame(bean);
        }
    }

    @Override
    public void onListRefreshed(PixelBean bean) {
        if (bean != null) {
            adapter.moveToTop(bean);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only taps on the row header (layout_top) open a category. Position minus one matches the
        // typeId initTypes gives each row when adapter positions follow pixelTypes order. For
        // example, position 2 (typeId 1) opens category 1, and position 0 gives -1, which
        // openCategory turns into 0.
        if (view.getId() == R.id.layout_top) {
            openCategory(position - 1);
        }
    }

    @Override
    public void onItemClick(View view, Object data, BaseRecyclerAdapter adapter, int position) {
        // Titled rows hold PixelBean items and the banner row holds FeaturePixelBean items; any
        // other data type is ignored.
        if (data instanceof PixelBean) {
            onPixelClick(view, (PixelBean) data, adapter, position);
        } else if (data instanceof FeaturePixelBean) {
            onFeatureClick(view, (FeaturePixelBean) data, adapter, position);
        }
    }

    /**
     * Forwards the share result to the last ShareDialog created; it does nothing before one has
     * been shown.
     */
    public void dismissShareDialog() {
        if (shareDialog != null) {
            shareDialog.onShareResult();
        }
    }

    private void openCategory(int index) {
        // Indexes 0 to 8 pass through unchanged. Anything else, including the -1 from a header tap
        // on row 0, becomes 0, so AllPixelActivity always gets 0 to 8.
        switch (index) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = 4;
                break;
            case 5:
                index = 5;
                break;
            case 6:
                index = 6;
                break;
            case 7:
                index = 7;
                break;
            case 8:
                index = 8;
                break;
            default:
                index = 0;
        }
        AllPixelActivity.launch(view.getHostActivity(), index);
    }

    private void openPixelGame(PixelBean bean) {
        Log.d("MainPresenter", "----bean----- " + bean.toString());
        // The bean travels to PixelGameActivity under the extra key openGiftPixelBean; every game
        // launch in this class goes through here.
        Intent intent = new Intent(view.getHostActivity(), PixelGameActivity.class);
        intent.putExtra("openGiftPixelBean", bean);
        view.getHostActivity().startActivity(intent);
    }

    private void onFeatureClick(View view, FeaturePixelBean bean, BaseRecyclerAdapter adapter, int position) {
        // Type 1 features wrap a stored pixel, which is copied into a fresh PixelBean and handled
        // like a row tap with the banner's adapter and position. A type 1 feature with a null
        // pixel does nothing. Other types open FeatureActivity with the whole feature bean.
        if (1 == bean.getType()) {
            if (bean.getPixelBean() != null) {
                PixelBean pixelBean = new PixelBean();
                pixelBean.copyFromMData(bean.getPixelBean());
                onPixelClick(view, pixelBean, adapter, position);
            }
        } else {
            Intent intent = new Intent(this.view.getHostActivity(), FeatureActivity.class);
            intent.putExtra("feature_bean_key", bean);
            this.view.getHostActivity().startActivity(intent);
        }
    }

    /**
     * Inside this method, view is the tapped View, used for its Context, and this.view is the
     * HomeView.
     */
    public void onPixelClick(View view, PixelBean bean, BaseRecyclerAdapter adapter, int position) {
        // Cleared first so a VIP bean from an earlier, abandoned tap cannot be opened by a later
        // onSubscribed.
        pendingVipBean = null;
        if (bean == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("material_ID", bean.getId() + "");
        EventCollector.logEventWithParams(view.getContext(), "home_material_click", map);
        // Tag "1" is removed on the first tap: the row at position leaves the tapped adapter and
        // the relabelled bean is saved, even if the flow stops below.
        if (bean.removeTag("1")) {
            adapter.removeItem(position);
            PixelDataManager.getInstance().saveLabelledPixelData(bean);
        }
        // Beans without a local path get only the logging and tag step above; nothing opens.
        if (bean.getLocalPath() != null) {
            if (bean.hasVipTag()) {
                EventCollector.logEventWithParams(view.getContext(), "home_VIP_material_click", map);
            }
            // startPlay records that the detail step already ran, so the final branch does not
            // show it a second time.
            boolean startPlay = false;
            // When needsUpdate is true, the detail dialog or game opens right away, even for VIP
            // beans. Otherwise a VIP bean is parked in pendingVipBean and the subscribe screen
            // opens.
            if (SubscribeManager.getInstance().needsUpdate(this.view.getHostActivity())) {
                startPlay = true;
                showDetailOrDownload(bean, view.getContext());
            } else {
                if (bean.hasVipTag()) {
                    pendingVipBean = bean;
                    this.view.openSubscribe();
                }
            }

            // Share and rate tags take priority over the detail step. Their dialogs get position
            // and adapter so the listeners can drop the row later.
            if (bean.hasShareTag()) {
                shareDialog = new ShareDialog(this.view.getHostActivity(), bean, shareListener, position, adapter);
                shareDialog.show();
            } else if (bean.hasRateUnLockTag()) {
                map = new HashMap<>(1);
                map.put("material_ID", bean.getId() + "");
                EventCollector.logEventWithParams(view.getContext(), "home_rate_material_click", map);
                rateDialog = new RateUnlockDialog(this.view.getHostActivity(), bean, rateListener, position, adapter, true);
                rateDialog.show();
            } else if (!startPlay) {
                showDetailOrDownload(bean, view.getContext());
            }
        }
    }

    private void showDetailOrDownload(PixelBean bean, Context context) {
        // The download dialog is shown only when all three image and draw paths are set; if any is
        // null, the game opens directly.
        if (bean.getBgImagePath() != null
                && bean.getDrawDataPath() != null && bean.getFrImagePath() != null) {
            DownloadDialog dialog = new DownloadDialog(context, downloadListener, true, bean);
            dialog.show();
        } else {
            openPixelGame(bean);
        }
    }

    private void initTypes() {
        pager = new Pager<>(20, 1);
        pager.setPageCount(1);
        if (pixelTypes != null) {
            // The old list is emptied before being replaced, so any holder of the previous
            // reference, such as an earlier adapter, sees it empty.
            pixelTypes.clear();
        }
        pixelTypes = new ArrayList<>();
        Resources resources = view.getHostActivity().getResources();
        PixelTypeBean typeNew = new PixelTypeBean<>(resources.getString(R.string.str_new_picture_everyday), new Pager<>(20, 1));
        typeNew.setTypeId(0);
        PixelTypeBean typeBean1 = new PixelTypeBean<>(resources.getString(R.string.str_type_animal), new Pager<>(20, 1));
        typeBean1.setTypeId(1);
        PixelTypeBean typeBean2 = new PixelTypeBean<>(resources.getString(R.string.str_type_character), new Pager<>(20, 1));
        typeBean2.setTypeId(2);
        PixelTypeBean typeBean3 = new PixelTypeBean<>(resources.getString(R.string.str_type_life), new Pager<>(20, 1));
        typeBean3.setTypeId(3);
        PixelTypeBean typeBean4 = new PixelTypeBean<>(resources.getString(R.string.str_type_fashion), new Pager<>(20, 1));
        typeBean4.setTypeId(4);
        PixelTypeBean typeBean5 = new PixelTypeBean<>(resources.getString(R.string.str_type_food), new Pager<>(20, 1));
        typeBean5.setTypeId(5);
        PixelTypeBean typeBean6 = new PixelTypeBean<>(resources.getString(R.string.str_type_game), new Pager<>(20, 1));
        typeBean6.setTypeId(6);
        PixelTypeBean typeBean7 = new PixelTypeBean<>(resources.getString(R.string.str_type_emoji), new Pager<>(20, 1));
        typeBean7.setTypeId(7);
        PixelTypeBean typeBean8 = new PixelTypeBean<>(resources.getString(R.string.str_type_plant), new Pager<>(20, 1));
        typeBean8.setTypeId(8);
        // The untitled first entry is the banner row, whose list later holds FeaturePixelBean
        // items. Insertion order puts typeNew at index 1 and each typeBeanN at index N + 1, which
        // sortIntoTypes relies on.
        pixelTypes.add(new PixelTypeBean("", new Pager<>(20, 1)));
        pixelTypes.add(typeNew);
        pixelTypes.add(typeBean1);
        pixelTypes.add(typeBean2);
        pixelTypes.add(typeBean3);
        pixelTypes.add(typeBean4);
        pixelTypes.add(typeBean5);
        pixelTypes.add(typeBean6);
        pixelTypes.add(typeBean7);
        pixelTypes.add(typeBean8);
    }

    private void addLocalPixel(List<PixelBean> dataList) {
        PixelBean localPixel = new PixelBean();
        localPixel.setId(-71);
        localPixel.setResourcesUrl("pixel_image/local_71");
        localPixel.setLabels("1,4");
        // contains uses PixelBean equality, so the built-in entry is inserted at the front and
        // saved only when no equal bean is already in the list.
        if (!dataList.contains(localPixel)) {
            dataList.add(0, localPixel);
            PixelDataManager.getInstance().savePixelData(localPixel);
        }
    }

    private void loadFirstPageIfIdle() {
        // Skips while a load is marked in progress, so overlapping triggers start only one remote
        // request.
        if (pager.isLoading()) {
            return;
        }
        loadPixels(true);
    }

    public void loadPixels(boolean refresh) {
        pager.makeLoading();
        // A refresh always asks for page 1; otherwise it asks for the page after the current
        // index, e.g. current index 2 requests page 3.
        int page = 1;
        if (!refresh) {
            page = pager.getCurrentIndex() + 1;
        }
        int pageSize = pager.getPageSize();
        repository.loadRemotePixels(page, pageSize, new PixelRepository.DataCallback<PixelBean>() {
            @Override
            public void onSuccess(List<PixelBean> data) {
                pager.finishLoading();
                // The index moves only after a successful response, so a failed request leaves it
                // unchanged and the next load asks for the same page.
                if (refresh) {
                    pager.resetIndex();
                } else {
                    pager.indexUp();
                }
                if (data != null) {
                    // A short page marks the end. If the current index is 2 after the step and 7
                    // of 20 items arrive, pageCount becomes 2; a full page of 20 makes it 3,
                    // leaving room for another page.
                    if (data.size() < pager.getPageSize()) {
                        pager.setPageCount(pager.getCurrentIndex());
                    } else {
                        pager.setPageCount(pager.getCurrentIndex() + 1);
                    }
                    // Beans already in the pager are dropped first (by equality), so only new ones
                    // are added, sorted into rows and saved. A refresh puts them at the front of
                    // the pager.
                    removeExisting(data);
                    if (refresh) {
                        pager.addAll(0, data);
                    } else {
                        pager.addAll(data);
                    }
                    sortIntoTypes(data, true);
                    repository.saveLocalPixels(data);
                } else {
                    // A null list counts as the last page.
                    pager.setPageCount(pager.getCurrentIndex());
                }
                view.updateEmptyState();
            }

            @Override
            public void onError(int code) {
                // A failure only clears the loading flag and refreshes the empty state; the page
                // index stays as it was for a retry.
                pager.finishLoading();
                view.updateEmptyState();
            }
        });
    }

    private void loadPixelData() {
        pager.makeLoading();
        repository.loadLocalPixels(new PixelRepository.DataCallback<PixelBean>() {
            @Override
            public void onSuccess(List<PixelBean> data) {
                pager.finishLoading();
                // Stored pixels replace the pager contents, and then a remote first-page refresh
                // starts. The rows are filled from data, the list as loaded, so the built-in entry
                // that addLocalPixel adds goes into the pager only.
                if (data != null && !data.isEmpty()) {
                    pager.clear();
                    pager.addAll(data);
                    pager.setPageCount(1);
                    addLocalPixel(pager);
                    sortIntoTypes(data, false);
                    // loadFirstPageIfIdle returns early while loading, so the flag must be cleared
                    // for the remote refresh to start.
                    pager.finishLoading();
                    loadFirstPageIfIdle();
                }
                // When nothing was stored and the pager is still empty, the remote first page is
                // requested here instead.
                if (pager.isEmpty()) {
                    loadFirstPageIfIdle();
                } else {
                    view.updateEmptyState();
                }
            }

            @Override
            public void onError(int code) {
                // A failed local read leaves the pager empty and starts no remote load.
                pager.finishLoading();
            }
        });
    }

    private void sortIntoTypes(List<PixelBean> list, boolean newData) {
        // Group types 1 to 8 go to row groupType + 1 and also to row 1, so row 1 collects every
        // bean; other group types go to row 1 only. For example, groupType 3 lands in rows 4 and
        // 1. New data is inserted at index 0 one bean at a time, which reverses its order ([A, B]
        // ends as [B, A, ...]), while stored data is appended in order.
        for (int i = 0; i < list.size(); i++) {
            PixelBean bean = list.get(i);
            // A bean whose id equals GiftScheduler.getGiftType() is also published as
            // MainActivity.currentPixel; the last match in the list wins.
            if (bean.getId() == GiftScheduler.getGiftType()) {
                MainActivity.currentPixel = bean;
            }
            switch (bean.getGroupType()) {
                case 1:
                    if (newData) {
                        pixelTypes.get(2).getPixelBeans().add(0, bean);
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(2).getPixelBeans().add(bean);
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;
                case 2:
                    if (newData) {
                        pixelTypes.get(3).getPixelBeans().add(0, bean);
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(3).getPixelBeans().add(bean);
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;
                case 3:
                    if (newData) {
                        pixelTypes.get(4).getPixelBeans().add(0, bean);
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(4).getPixelBeans().add(bean);
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;
                case 4:
                    if (newData) {
                        pixelTypes.get(5).getPixelBeans().add(0, bean);
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(5).getPixelBeans().add(bean);
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;
                case 5:
                    if (newData) {
                        pixelTypes.get(6).getPixelBeans().add(0, bean);
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(6).getPixelBeans().add(bean);
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;
                case 6:
                    if (newData) {
                        pixelTypes.get(7).getPixelBeans().add(0, bean);
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(7).getPixelBeans().add(bean);
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;
                case 7:
                    if (newData) {
                        pixelTypes.get(8).getPixelBeans().add(0, bean);
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(8).getPixelBeans().add(bean);
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;
                case 8:
                    if (newData) {
                        pixelTypes.get(9).getPixelBeans().add(0, bean);
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(9).getPixelBeans().add(bean);
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;
                default:
                    if (newData) {
                        pixelTypes.get(1).getPixelBeans().add(0, bean);
                    } else {
                        pixelTypes.get(1).getPixelBeans().add(bean);
                    }
                    break;

            }
        }
        // All row adapters are notified once, after the whole list is sorted.
        adapter.notifyTypeAdapters();
    }

    private void removeExisting(List<PixelBean> data) {
        // Relies on PixelBean equality through List.removeAll and changes the caller's list in
        // place.
        if (data != null && pager != null) {
            data.removeAll(pager);
        }
    }

    public void loadFeatured() {
        // The stored banner is shown first, and syncFeatured follows on both success and error.
        // Since the repository reports an empty store as an error, the remote sync always runs
        // after the local read.
        repository.loadLocalFeatures(new PixelRepository.DataCallback<FeaturePixelBean>() {
            @Override
            public void onSuccess(List<FeaturePixelBean> featuredList) {
                // This callback runs on the UI thread, where the banner reads this list.
                pixelTypes.get(0).getPixelBeans().clear();
                pixelTypes.get(0).getPixelBeans().addAll(featuredList);
                refreshAdapter();
                syncFeatured();
            }

            @Override
            public void onError(int code) {
                syncFeatured();
            }
        });
    }

    public void syncFeatured() {
        repository.loadRemoteFeatures(new PixelRepository.DataCallback<FeaturePixelBean>() {
            @Override
            public void onSuccess(List<FeaturePixelBean> featuredList) {
                // Stored features missing from the remote list are collected and deleted from
                // storage: with stored [A, B] and remote [B, C], A is removed.
                if (pixelTypes.get(0).getPixelBeans() != null && featuredList != null) {
                    List<FeaturePixelBean> removeList = new ArrayList<>();
                    for (int j = 0; j < pixelTypes.get(0).getPixelBeans().size(); j++) {
                        if (pixelTypes.get(0).getPixelBeans().get(j) instanceof FeaturePixelBean) {
                            if (!featuredList.contains(pixelTypes.get(0).getPixelBeans().get(j))) {
                                removeList.add((FeaturePixelBean) pixelTypes.get(0).getPixelBeans().get(j));
                            }
                        }
                    }
                    repository.removeFeatures(removeList);
                }

                // The banner list is then rebuilt from the remote list alone, which is also saved,
                // so the example ends with [B, C] shown and stored. A null remote list leaves the
                // banner empty.
                pixelTypes.get(0).getPixelBeans().clear();
                if (pixelTypes.get(0).getPixelBeans() != null && featuredList != null) {
                    featuredList.removeAll(pixelTypes.get(0).getPixelBeans());
                    pixelTypes.get(0).getPixelBeans().addAll(0, featuredList);
                    repository.saveFeatures(featuredList);
                }
                refreshAdapter();
            }

            @Override
            public void onError(int code) {
//              nothing to do
            }
        });
    }

    public void refreshAdapter() {
        // Does nothing until the adapter has created its banner adapter. The work is posted to the
        // UI thread: the toolbar is hidden when the banner row is empty, and its alpha is reset
        // when the row has items.
        if (adapter.getBannerAdapter() != null) {
            view.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.getBannerAdapter().notifyDataSetChanged();
                    if (pixelTypes.size() > 0) {
                        if (pixelTypes.get(0).getPixelBeans().size() <= 0) {
                            view.hideToolbar();
                        } else {
                            view.resetToolbarAlpha();
                        }
                    } else {
                        view.hideToolbar();
                    }
                }
            });
        }
    }

    @Override
    public void onSubscribed() {
        // Opens the bean parked by a VIP tap or by vipListener once, then clears it.
        if (pendingVipBean != null) {
            openPixelGame(pendingVipBean);
            pendingVipBean = null;
        }
    }
}
