package com.cydelor.common.list;

/**
 * An item that names its own view type in BaseRecyclerAdapter.
 */
public interface ViewTypeProvider {
    int getViewType();
}
