/*
 * Hosts the grid of the user's works. onCreate builds a presenter with a new PixelDataModel, and
 * that presenter registers itself back through setPresenter; onCreateView then finds the list and
 * empty views before starting it. Of the lifecycle callbacks, only onStop reaches the presenter,
 * and updateEmptyView shows either the list or the placeholder according to the adapter's item
 * count.
 */
package com.cydelor.pixelart.ui.pixellist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.pixelart.ui.home.MainActivity;

import hk.pix.editer.R;

public class PixelListFragment extends Fragment implements PixelListContract.PixelListView
{
    private View rootView;

    private PixelListContract.PixelListPresenter presenter;

    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The instance is not kept here; its constructor calls setPresenter, and that call fills
        // the presenter field before onCreateView runs.
        new PixelListPresenterImpl(this, new PixelDataModel());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout parameters set on the layout's root view are not
        // applied.
        rootView = inflater.inflate(R.layout.layout_common_recycler, null);
        initViews();
        // start() reads the RecyclerView, so it must come after initViews().
        presenter.start();
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPresenterReady()
    {

    }

    @Override
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updateEmptyView()
    {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A missing adapter counts as empty, so the placeholder is shown until the presenter sets
        // an adapter.
        if (adapter != null && adapter.getItemCount() > 0)
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(PixelListContract.PixelListPresenter presenter)
    {
        this.presenter = presenter;
    }

    private void initViews()
    {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.view_empty);
    }

    @Override
    public MainActivity getHostActivity()
    {
        // Throws ClassCastException if the fragment is attached to any other activity, and returns
        // null while it is detached.
        return ((MainActivity) getActivity());
    }

    public PixelListContract.PixelListPresenter getPresenter()
    {
        return presenter;
    }
}
