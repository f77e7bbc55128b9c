/*
 * Puts header views before the subclass's rows in one RecyclerView list. Each header is stored
 * under a view type from 200000 upward, and getItemViewType hands out that type for header
 * positions and 0 for rows. onCreateViewHolder uses the type to tell a header from a row.
 * onBindViewHolder shifts positions so the subclass counts its rows from zero.
 */
package com.mimefen.baseframework.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the views given to {@link #addHeaderView} above the rows, in the order added.
 * A subclass implements its rows in getRowCount, onCreateRowHolder and onBindRowHolder, positions counted from its first row.
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int HEADER_VIEW_TYPE = 200000;

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();

    public void addHeaderView(View view) {
        // The key is the header's index plus the base, so the first header gets 200000 and the
        // second 200001. Keys grow in the order added, which keeps keyAt(position) matching header
        // order.
        headerViews.put(headerViews.size() + HEADER_VIEW_TYPE, view);
        notifyDataSetChanged();
    }

    protected abstract int getRowCount();

    protected abstract RecyclerView.ViewHolder onCreateRowHolder(ViewGroup parent);

    protected abstract void onBindRowHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return headerViews.size() + getRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerViews.size() ? headerViews.keyAt(position) : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header views are wrapped as they are; the row type 0 never matches a key.
        if (headerViews.get(viewType) != null) {
            return new RecyclerView.ViewHolder(headerViews.get(viewType)) {
            };
        }
        return onCreateRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headerViews.size()) {
            // With two headers, list position 5 reaches the subclass as row 3; header holders need
            // no binding.
            onBindRowHolder(holder, position - headerViews.size());
        }
    }

}
