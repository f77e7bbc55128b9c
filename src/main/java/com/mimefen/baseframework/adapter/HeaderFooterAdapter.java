package com.mimefen.baseframework.adapter;

import android.support.v4.e.n;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.a<RecyclerView.v> implements View.OnClickListener {

    private static final int FOOTER_VIEW_TYPE = 200000;

    private n<View> headerViews;

    public void addHeaderView(View view) {
        headerViews.b(headerViews.b() + FOOTER_VIEW_TYPE, view);
        f();
    }

}
