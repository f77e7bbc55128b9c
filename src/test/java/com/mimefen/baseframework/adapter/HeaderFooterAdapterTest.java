package com.mimefen.baseframework.adapter;

import static org.junit.Assert.*;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderFooterAdapterTest {

    static class ListAdapter extends HeaderFooterAdapter<String> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

        @Override
        public int getItemCount() { return 0; }

        @Override
        public void onClick(View v) { }
    }

    @Test
    public void addHeaderViewStoresViewAndNotifies() {
        ListAdapter adapter = new ListAdapter();
        final int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.addHeaderView(new View(RuntimeEnvironment.getApplication()));
        adapter.addHeaderView(new View(RuntimeEnvironment.getApplication()));
        assertEquals(2, changes[0]);
    }
}
