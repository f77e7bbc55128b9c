/*
 * Checks that HeaderFooterAdapter lays header views out before its rows. A three-row subclass
 * binds each row's text into a plain TextView. A RecyclerView is measured and laid out at 480 by
 * 800 under Robolectric, and the texts of the laid-out children are joined in order.
 */
package com.mimefen.baseframework.adapter;

import static org.junit.Assert.*;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderFooterAdapterTest {

    static class ListAdapter extends HeaderFooterAdapter<String> {
        final String[] rows = {"a", "b", "c"};

        @Override
        protected int getRowCount() {
            return rows.length;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateRowHolder(ViewGroup parent) {
            // An empty anonymous subclass is used because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        protected void onBindRowHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows[position]);
        }

        @Override
        public void onClick(View v) { }
    }

    @Test
    public void headersShowAboveTheRowsInTheOrderAdded() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        ListAdapter adapter = new ListAdapter();
        list.setAdapter(adapter);
        for (String header : new String[] {"h1", "h2"}) {
            TextView view = new TextView(app);
            view.setText(header);
            adapter.addHeaderView(view);
        }
        // Without an explicit measure and layout the RecyclerView makes no children, so the loop
        // below would read nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) shown.append(((TextView) list.getChildAt(i)).getText()).append(' ');
        // Headers h1 and h2 keep the order they were added in, then rows a, b, c follow, each text
        // ending with one space.
        assertEquals("h1 h2 a b c ", shown.toString());
    }
}
