/*
 * Fragment side of a view–presenter pair for one category list. Creating the fragment constructs a
 * PixelTypePresenter, which registers itself back through setPresenter. Each lifecycle callback
 * from onCreate to onStop is then forwarded to it. The fragment owns the RecyclerView and the
 * empty view, and switches between them on request. It pauses Glide image loads while the list
 * scrolls, and it can open the subscription screen.
 */
package com.cydelor.pixelart.ui.all;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.ui.subscribe.SubscribeActivity;

import hk.pix.editer.R;

public class PixelTypeFragment extends Fragment implements PixelTypeContract.View {

    private RecyclerView recyclerView;
    private PixelTypeContract.Presenter presenter;
    private View rootView;
    private View emptyView;
    private int typeIndex;
    /**
     * Context saved in onAttach; getPixelActivity falls back to it when getActivity() returns
     * null, and the scroll listener uses it for Glide.
     */
    private Context attachedContext;



    /**
     * The index is stored under the key "name" and read back in onCreate, so it survives when the
     * framework recreates the fragment from its arguments.
     */
    public static PixelTypeFragment newInstance(int typeIndex) {
        PixelTypeFragment fragment = new PixelTypeFragment();
        Bundle args = new Bundle();
        args.putInt("name", typeIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typeIndex = getArguments().getInt("name");
        // the presenter registers itself through setPresenter
        new PixelTypePresenter(this, new PixelTypeRepository());
        // This works because the presenter's constructor has already called setPresenter; its
        // onCreate builds the pager, which onViewCreated needs later.
        this.presenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pixel_type_list_layout, null);
        initRecyclerView();
        // Must follow initRecyclerView, because the presenter immediately sets the layout manager,
        // decoration and adapter on the RecyclerView found there.
        this.presenter.onViewCreated();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setPresenter(PixelTypeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public AllPixelActivity getPixelActivity() {
        // Both the cast here and the fallback assume the host is an AllPixelActivity; any other
        // host throws ClassCastException.
        AllPixelActivity activity = (AllPixelActivity)getActivity();
        if(activity != null){
            return activity;
        }
        return (AllPixelActivity) attachedContext;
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
    public void updateEmptyView() {
        // The list is shown only when an adapter is set and its item count is positive; otherwise
        // the empty view replaces it.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        emptyView = rootView.findViewById(R.id.view_empty);
    }


    /**
     * Any scroll state other than idle (dragging or settling) pauses Glide requests, and returning
     * to idle resumes them. Exceptions from Glide are swallowed so scrolling continues.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (attachedContext != null)
                            GlideHelper.with(attachedContext).resumeRequests(); // 继续 Glide 请求任务
                        break;
                    default:
                        if (attachedContext != null)
                            GlideHelper.with(attachedContext).pauseRequests();
                        break;
                }
            }catch (Exception e){

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void openSubscribe() {
        Intent intent = new Intent(attachedContext, SubscribeActivity.class);
        // Started from the fragment with request code 1, so the result is delivered to this
        // fragment rather than to the activity.
        startActivityForResult(intent, 1);
    }

    @Override
    public int getTypeIndex() {
        return this.typeIndex;
    }
}
