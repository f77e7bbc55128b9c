package com.mimefen.baseframework.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int FOOTER_VIEW_TYPE = 200000;

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();

    public void addHeaderView(View view) {
        headerViews.put(headerViews.size() + FOOTER_VIEW_TYPE, view);
        notifyDataSetChanged();
    }

}
