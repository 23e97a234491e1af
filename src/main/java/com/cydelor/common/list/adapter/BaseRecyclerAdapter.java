package com.cydelor.common.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.common.list.ViewTypeProvider;
import com.cydelor.common.ui.R;

import java.util.List;

/**
 * Base recycler view adapter, with ViewType support
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    protected List<T> data;
    protected final Context context;
    protected RecyclerView recyclerView;
    protected LayoutInflater inflater;

    /**
     * OnItemClickListener
     */
    protected OnItemClickListener clickListener;

    /**
     * OnItemLongClickListener
     */
    protected OnItemLongClickListener longClickListener;

    protected BaseViewHolder headerHolder;
    protected BaseViewHolder footerHolder;

    final Object lock = new Object();

    boolean headerEnabled;
    boolean footerEnabled;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseRecyclerAdapter(Context context, List<T> data, RecyclerView recyclerView) {
        this.context = context;
        this.data = data;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Run on UI thread
     * Work on dispatching data to the view @see ViewHolder
     */
    public void bindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position, getItemViewType(position));
        View view = holder.itemView.findViewById(R.id.root_clickable_view);
        if (view != null) {
            view.setTag(toDataPosition(position));
        } else {
            holder.itemView.setTag(toDataPosition(position));
        }

    }

    /**
     * Run on UI thread, bind data to the view @see viewHolder
     */
    public void bindItem(BaseViewHolder holder, int position, int viewType) {
        holder.bindItem(position, (isHeaderEnabled() && isHeaderPosition(position)) || (isFooterEnabled() && isFooterPosition(position)) ? null : getItem(position), viewType);
    }

    /**
     * Run on UI Thread
     * Work on allocating holder based on viewType
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (isHeaderEnabled() && viewType == -1) {
            setupHolder(headerHolder, viewType);
            return headerHolder;
        }

        if (isFooterEnabled() && viewType == -2) {
            setupHolder(footerHolder, viewType);
            return footerHolder;
        }

        BaseViewHolder viewHolder = onCreateViewHolder(context, viewType);
        setupHolder(viewHolder, viewType);
        return viewHolder;
    }

    /**
     * Run on UI Thread
     * Work on setup @see ViewHolder rendering,
     * should did everything caused by @see ViewType or RV Configuration
     */
    public void setupHolder(BaseViewHolder viewHolder, int viewType) {
        if (-1 == viewType || -2 == viewType) {
            //do not setup event for header or footer by default
        } else {
            View v = viewHolder.itemView.findViewById(R.id.root_clickable_view);
            if (v == null) {
                v = viewHolder.itemView;
            }
            v.setOnClickListener(this);
            if (longClickListener != null)
                v.setOnLongClickListener(this);
        }

        viewHolder.setRecyclerView(recyclerView);
        viewHolder.bindPosition(viewHolder.getAdapterPosition());
        applyLayoutParams(viewHolder);
    }

    /**
     * Run on UI Thread
     * applyLayoutParams to viewHolder's view
     */
    protected void applyLayoutParams(BaseViewHolder viewHolder) {
        viewHolder.itemView.setLayoutParams(createLayoutParams());
    }

    protected RecyclerView.LayoutParams createLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public abstract BaseViewHolder onCreateViewHolder(Context context, int viewType);

    @Override
    public int getItemCount() {
        int count = data.size();

        if (isHeaderEnabled()) {
            count++;
        }

        if (isFooterEnabled()) {
            count++;
        }

        return count;
    }

    /**
     * get data item
     */
    public T getItem(int position) {
        return getDataItem(toDataPosition(position));
    }

    protected T getDataItem(int dataPosition) {
        return data.get(dataPosition);
    }

    /**
     * visible position to hidden data position
     */
    private int toDataPosition(int position) {
        int dataPosition = position;

        if (isHeaderEnabled()) {
            dataPosition = position == 0 ? 0 : position - 1;
        }

        if (isFooterEnabled()) {
            dataPosition = position >= data.size() ? data.size() - 1 : dataPosition;
        }

        return dataPosition;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isFooterPosition(int position) {
        return isHeaderEnabled() ? position == data.size() + 1 : position == data.size();
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        // The rows after it are bound again, so their click tags give their new positions.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public List<T> replaceData(List<T> data) {
        List<T> backup = this.data;
        this.data = data;
        return backup;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderEnabled() && isHeaderPosition(position)) {
            return -1;
        }

        if (isFooterEnabled() && isFooterPosition(position)) {
            return -2;
        }
        if (getItem(position) instanceof ViewTypeProvider)
            return ((ViewTypeProvider) getItem(position)).getViewType();
        return super.getItemViewType(position);
    }

    /**
     * Set the listener you will have via case position of clicked item.
     * This will trigger the listener for every item clicked i.e. it is better
     * to leave this null unless you're interested in every item click
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Set before the holders are made: only those made after it hand on long presses.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, (int) v.getTag());
            handled = true;
        }
        return handled;
    }
}
