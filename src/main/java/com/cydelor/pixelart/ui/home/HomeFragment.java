/*
 * Home tab fragment that shows a RecyclerView or an empty placeholder and forwards its lifecycle
 * to a presenter. The presenter reaches this fragment through setPresenter. Through setAdapter and
 * updateEmptyState, the presenter fills the list and switches between list and placeholder. While
 * the list scrolls, image requests are paused and resumed. The first row's scroll offset sets the
 * host activity's toolbar background alpha, but only when the shared HomePresenter.pixelTypes list
 * has items in its first type.
 */
package com.cydelor.pixelart.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.PixelTypeBean;
import com.cydelor.pixelart.ui.subscribe.SubscribeActivity;

import hk.pix.editer.R;

import java.util.List;

/**
 * Home page. The host must be a MainActivity, because getHostActivity casts to it.
 */
public class HomeFragment extends Fragment implements HomeContract.HomeView {

    /**
     * Set only through setPresenter. onCreateView and the lifecycle callbacks use it without a
     * null check.
     */
    private HomeContract.HomePresenter presenter;

    private RecyclerView recyclerView;
    private View emptyView;

    private View rootView;
    /**
     * Saved in onAttach and returned by getContext, so it stays null until the fragment is
     * attached.
     */
    private Context attachedContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructed presenter is not kept here. The field is filled only when setPresenter
        // is called, and that must happen before onCreateView.
        new HomePresenter(this, new PixelRepository());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflating with a null parent means the root's XML layout parameters are not resolved
        // against a container.
        rootView = inflater.inflate(R.layout.layout_main_content_fragment, null);
        initViews();
        // Views are looked up before the presenter is told the view exists, so getRecyclerView
        // already returns the list at that point.
        presenter.onViewCreated();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_layout_main_content);
        emptyView = rootView.findViewById(R.id.view_empty);
        // Hidden until updateEmptyState decides which of the list and the placeholder to show.
        emptyView.setVisibility(View.GONE);
        recyclerView.addOnScrollListener(scrollListener);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Image requests are paused while the list is dragging or settling, and resumed only
            // once scrolling goes idle.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (attachedContext != null) {
                        GlideHelper.with(attachedContext).resumeRequests();
                    }
                    break;

                default:
                    if (attachedContext != null) {
                        GlideHelper.with(attachedContext).pauseRequests();
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Runs on every scroll step, not just on scroll state changes.
            updateToolbarAlpha(recyclerView);
        }
    };

    private void updateToolbarAlpha(RecyclerView recyclerView){
        // The toolbar fades only when the first type in the shared list has items. Otherwise the
        // code falls through to the plain toolbar background at the end.
        if (HomePresenter.pixelTypes.size() > 0) {
            List<PixelTypeBean> pixelTypes = HomePresenter.pixelTypes;
             List<PixelBean> data = pixelTypes.get(0).getPixelBeans();
            if (data.size() > 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                // Only view type 1 at the first visible position drives the fade. Any other row
                // returns and leaves the alpha as it was.
                if (recyclerView.getAdapter().getItemViewType(firstPos) != 1) {
                    return;
                }

                View view = layoutManager.findViewByPosition(firstPos);
                int height = view.getHeight();
                // Assumes rows of equal height. Example: position 0 with its top at -200 gives 200
                // pixels scrolled.
                int currentScrollY = firstPos * height - view.getTop();

                TypedValue tv = new TypedValue();
                int actionBarSize = 0;
                if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
                float alpha;
                if (actionBarSize > 0) {
                    // Fades over the row height minus the action bar height. Example: height 600,
                    // bar 168 and scrolled 200 give 200 / 432, about 0.46.
                    alpha = 1.0f * currentScrollY / (height - actionBarSize);
                    getHostActivity().setToolbarAlpha(alpha);
                } else if (firstPos > 0) {
                    getHostActivity().setToolbarAlpha(1);
                } else
                    getHostActivity().setToolbarAlpha(0);
                return;
            }
        }
        getHostActivity().hideToolbarBg();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPresenter(HomeContract.HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public MainActivity getHostActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updateEmptyState() {

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A missing adapter counts as zero items, so the placeholder shows.
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (count > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void openSubscribe() {
        Intent intent = new Intent(attachedContext, SubscribeActivity.class);
        // Request code 1 is the code that MainActivity.onActivityResult pairs with RESULT_OK to
        // call onSubscribed.
        startActivityForResult(intent, 1);
    }

    @Override
    public void hideToolbar() {
        // getActivity can return null when the fragment is detached, hence the check here and in
        // resetToolbarAlpha.
        MainActivity activity = getHostActivity();
        if (activity != null) {
            activity.hideToolbarBg();
        }
    }

    @Override
    public void resetToolbarAlpha(){
        MainActivity activity = getHostActivity();
        if (activity != null) {
            activity.setToolbarAlpha(0);
        }

    }

    public HomeContract.HomePresenter getPresenter() {
        return presenter;
    }

    @Override
    public Context getContext() {
        return attachedContext;
    }
}
