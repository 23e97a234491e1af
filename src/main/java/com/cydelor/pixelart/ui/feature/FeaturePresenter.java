/*
 * Drives a two-column grid of pixel beans for one feature. start builds the pager, grid layout,
 * spacing and adapter, then loads beans from the local store and turns to the remote API only when
 * the local load reports an error. Both load paths insert a header bean at index 0 that spans both
 * columns and carries the first bean's resources URL. A tap shows an unlock dialog when the bean's
 * labels are not the empty string; otherwise it shows a download dialog when all three file paths
 * are set, or starts the game screen. A bean unlocked in the dialog is held in selectedBean and
 * opened on the next resume.
 */
package com.cydelor.pixelart.ui.feature;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.cydelor.common.list.adapter.OnItemClickListener;
import com.cydelor.pixelart.adapter.FeatureListAdapter;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.pager.Pager;
import com.cydelor.pixelart.ui.PixelGameActivity;
import com.cydelor.pixelart.view.DownloadDialog;
import com.cydelor.pixelart.view.PixelUnlockDialog;

import java.util.List;

public class FeaturePresenter implements OnItemClickListener, FeatureContract.Presenter {

    private FeatureListAdapter adapter;
    private Pager<PixelBean> pager;
    private FeatureContract.FeatureView view;
    private FeatureRepository repository;
    private PixelBean selectedBean;
    private PixelUnlockDialog detailDialog;

    private FeaturePixelBean feature;

    /**
     * The repository is tied to this feature's id for local queries, and the view receives this
     * presenter through setPresenter.
     */
    public FeaturePresenter(FeatureContract.FeatureView view, FeaturePixelBean feature) {
        this.feature = feature;
        repository = new FeatureRepository(this.feature.getId());
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void attach() {

    }

    @Override
    public void start() {

        // The pager must exist before the adapter, which is constructed around it.
        setupPager();

        GridLayoutManager manager = new GridLayoutManager(view.getActivity(), 2);
        // Position 0 is the header bean inserted by the load callbacks, so it takes both spans;
        // every other item takes one, giving two per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        view.getRecyclerView().setLayoutManager(manager);
        view.getRecyclerView().addItemDecoration(new SpacingItemDecoration(view.getActivity()));
        view.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new FeatureListAdapter(view.getActivity(), pager, view.getRecyclerView(), feature);
        view.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // Loading starts only after the adapter is set, because the callbacks call refreshAdapter,
        // which does nothing while adapter is null.
        loadLocalBeans();
    }

    @Override
    public void resume() {
        refreshAdapter();
        // A bean stored by the unlock listener is opened once and then cleared, so a later resume
        // does not launch it again.
        if (selectedBean != null) {
            openPixelGame(selectedBean);
            selectedBean = null;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void updateBean(PixelBean bean) {
        // Relies on start having created the adapter.
        adapter.updateItem(bean);
    }

    @Override
    public void openBean(PixelBean bean) {
        if (bean != null) {
            openPixelGame(bean);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    private void setupPager() {
        pager = new Pager<>(20, 1);
        pager.setPageCount(1);
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos indexes the pager directly, so position 0 is the synthetic header bean. A labels
        // value of null also takes the dialog branch, and the isShowing guard stops a second tap
        // from stacking another dialog.
        PixelBean bean = pager.get(pos);

        if (!"".equals(bean.getLabels())) {
            if (detailDialog == null || !detailDialog.isShowing()) {
                detailDialog = new PixelUnlockDialog(this.view.getActivity(), bean, detailDialogListener, false);
                detailDialog.applyWindowSize();
                detailDialog.show();
            }
        } else {
            // Here view is the tapped item view, which shadows the field; its context hosts the
            // download dialog, while this.view supplies the activity elsewhere.
            openBeanOrDialog(bean, view.getContext());
        }

    }

    private DownloadDialog.PixelDetailListener dialogCallback = new DownloadDialog.PixelDetailListener() {
        @Override
        public void onOpenGame(PixelBean bean) {
            openPixelGame(bean);
        }

        @Override
        public void onDeleteRequested(PixelBean pixelBean, Dialog dialog) {

        }
    };

    /**
     * Keeps the unlocked bean for resume to open, closes the dialog if it is still showing, then
     * signals the view.
     */
    private PixelUnlockDialog.UnlockListener detailDialogListener = new PixelUnlockDialog.UnlockListener() {
        @Override
        public void onUnlock(PixelBean bean) {
            selectedBean = bean;
            if (detailDialog != null && detailDialog.isShowing()) {
                detailDialog.dismiss();
            }
            view.showError();
        }
    };

    private void openBeanOrDialog(final PixelBean bean, final Context context) {
        // With all three paths set, the download dialog opens the game later through
        // dialogCallback.onOpenGame; if any path is null the game opens at once.
        if (bean.getBgImagePath() != null && bean.getDrawDataPath() != null && bean.getFrImagePath() != null) {
            DownloadDialog downloadDialog = new DownloadDialog(context, dialogCallback, true, bean);
            downloadDialog.show();
        } else {
            openPixelGame(bean);
        }
    }

    private void openPixelGame(PixelBean bean) {
        // The bean travels under the extra key openGiftPixelBean, so the game screen must read it
        // under that key.
        Intent intent = new Intent(view.getActivity(), PixelGameActivity.class);
        intent.putExtra("openGiftPixelBean", bean);
        view.getActivity().startActivity(intent);
    }

    private void loadLocalBeans() {
        pager.makeLoading();
        // The repository never passes a null or empty list to onLoaded; it reports that case
        // through onError, and that error is the only route to the remote fetch.
        repository.loadLocal(new FeatureRepository.LoadCallback() {
            @Override
            public void onLoaded(List<PixelBean> beans) {
                pager.finishLoading();
                if (beans != null && !beans.isEmpty()) {
                    pager.clear();
                    pager.addAll(beans);
                    // A fresh bean holding only the first bean's resources URL goes to index 0 and
                    // pushes the real beans to 1..n. For example, 3 stored beans give a pager of 4
                    // whose first row is full width.
                    PixelBean bean = new PixelBean();
                    bean.setResourcesUrl(beans.get(0).getResourcesUrl());
                    pager.add(0, bean);
                    pager.setPageCount(1);
                    refreshAdapter();
                }
            }

            @Override
            public void onError(int errorCode) {
                pager.finishLoading();
                loadRemoteBeans();
            }
        });
    }

    private void loadRemoteBeans() {
        pager.makeLoading();
        repository.fetchRemote(feature.getId(), new FeatureRepository.LoadCallback() {
            @Override
            public void onLoaded(List<PixelBean> beans) {
                pager.finishLoading();
                if (beans != null && beans.size() > 0) {
                    // Each fetched bean is stamped with this feature's id before it is shown and
                    // saved.
                    for (int i = 0; i < beans.size(); i++) {
                        beans.get(i).setFeatureTypeId(feature.getId());
                    }
                    // Drops fetched beans equal to any bean already in the pager, using PixelBean
                    // equality, before the pager is cleared and refilled.
                    removeExistingBeans(beans);
                    pager.clear();
                    pager.addAll(beans);
                    pager.setPageCount(1);
                    PixelBean bean = new PixelBean();
                    bean.setResourcesUrl(beans.get(0).getResourcesUrl());
                    pager.add(0, bean);
                    refreshAdapter();
                    // The saved list excludes the header bean, which was inserted only into the
                    // pager.
                    repository.saveLocal(beans);
                } else {
                    pager.setPageCount(pager.getCurrentIndex());

                }
                view.hideLoading();
            }

            @Override
            public void onError(int errorCode) {
                pager.finishLoading();
                view.hideLoading();
            }
        });
    }

    private void removeExistingBeans(List<PixelBean> beans) {
        if (beans == null || pager == null) {
            return;
        }

        // Pager is treated as a Collection here, so removal depends on PixelBean equals. A null
        // list, or a pager not yet built, leaves beans untouched.
        beans.removeAll(pager);
    }

    public void refreshAdapter() {
        // Null until start builds the adapter, so earlier calls do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
