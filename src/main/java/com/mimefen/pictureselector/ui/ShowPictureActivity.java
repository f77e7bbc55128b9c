/*
 * Pages through pictures starting at the one pressed, with a check box for the current picture, a
 * strip of the selected pictures below, and a top bar. onCreate reads the start position and the
 * selection from the intent and publishes that selection as the result at once. It gets the list
 * either from the intent or by loading the folder with PicturePresenter, which calls back into
 * showPictures. showPictures builds the pager and its listeners, and each page change runs
 * showCurrent to update the title, the check box and the strip. selectedPictures is shared by the
 * check box, the strip adapter and the result, and updateResult runs after each change.
 */
package com.mimefen.pictureselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.adapter.PictureStripAdapter;
import com.mimefen.pictureselector.adapter.PreviewPagerAdapter;
import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.beans.FolderBean;
import com.mimefen.pictureselector.beans.PictureBean;
import com.mimefen.pictureselector.mvp.presenter.PicturePresenter;
import com.mimefen.pictureselector.view.PictureDataView;
import com.mimefen.pictureselector.widget.SwipeableLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览界面：从按下的那张开始翻页，勾选当前图片（最多 9 张），底部条显示已选图片，
 * 单击显示或隐藏上下栏，下拉或返回时关闭并以 RESULT_OK 带回 SHOWPIC_SELECTED
 */
public class ShowPictureActivity extends FragmentActivity implements PictureDataView, View.OnClickListener {

    /**
     * Checked only when adding, so a selection passed in with more items than this is kept as it
     * is.
     */
    private static final int MAX_SELECT = 9;

    private ViewPager viewPager;
    private View rootLayout;
    private View topLayout;
    private TextView titleView;
    private CheckBox checkBox;
    private RecyclerView stripView;
    private PictureStripAdapter stripAdapter;
    /**
     * Holds what the pager shows; showPictures refills it in place.
     */
    private final List<PictureBean> pictures = new ArrayList<>();
    /**
     * The same list object is given to the strip adapter, so changes here appear after
     * notifyDataSetChanged.
     */
    private final ArrayList<PictureBean> selectedPictures = new ArrayList<>();
    /**
     * Requested start page; showPictures falls back to 0 when it lies past the end of the list.
     */
    private int pressedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_show_picture);
        rootLayout = findViewById(AppResources.IdRes.layout_root);
        topLayout = findViewById(AppResources.IdRes.layout_top);
        titleView = (TextView) findViewById(AppResources.IdRes.tv_title);
        checkBox = (CheckBox) findViewById(AppResources.IdRes.cb);
        viewPager = (ViewPager) findViewById(AppResources.IdRes.viewPager);
        stripView = (RecyclerView) findViewById(AppResources.IdRes.recyclerView);
        findViewById(AppResources.IdRes.tv_back).setOnClickListener(this);
        checkBox.setOnClickListener(this);

        Intent intent = getIntent();
        pressedPosition = intent.getIntExtra("SHOWPIC_PRESSED", 0);
        ArrayList<PictureBean> selected = intent.getParcelableArrayListExtra("SHOWPIC_SELECTED");
        if (selected != null) selectedPictures.addAll(selected);
        // Published before any change, so leaving right away still returns the incoming selection.
        updateResult();
        stripAdapter = new PictureStripAdapter(selectedPictures);
        stripAdapter.setOnItemClickListener(new PictureStripAdapter.StripClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Finds the tapped picture by path through PictureBean.equals and jumps to it
                // without scrolling; a selected picture that is not in this list is ignored.
                int index = pictures.indexOf(selectedPictures.get(position));
                if (index >= 0) viewPager.setCurrentItem(index, false);
            }
        });
        stripView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stripView.setAdapter(stripAdapter);

        // Lists over 100 pictures are not put into the intent; they are loaded from the folder.
        ArrayList<PictureBean> all = intent.getParcelableArrayListExtra("SHOWPIC_ALL");
        if (all != null) {
            showPictures(all, null);
        } else {
            // The extra key is used as it stands; the presenter answers through showPictures, or
            // through onResult(false) when the cursor is null.
            new PicturePresenter(this).loadPictures(getSupportLoaderManager(), intent.getStringExtra("SHOWPIC_FOLODER"));
        }
    }

    @Override
    public void showPictures(List<PictureBean> pictureList, List<FolderBean> folderList) {
        // Cleared and refilled rather than replaced, because the strip click listener and
        // showCurrent read this same list.
        pictures.clear();
        pictures.addAll(pictureList);
        PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter(this, pictures);
        pagerAdapter.setOnPictureClickListener(new PreviewPagerAdapter.PictureClickListener() {
            @Override
            public void onPictureClick(int position) {
                int visibility = topLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                topLayout.setVisibility(visibility);
                stripView.setVisibility(visibility);
            }
        });
        pagerAdapter.setOnLayoutCloseListener(new SwipeableLayout.OnLayoutCloseListener() {
            @Override
            public void onSwiping(int direction, int distance, int multiple) {
                // The black background fades as the picture is dragged away.
                Drawable background = rootLayout.getBackground().mutate();
                // mutate keeps the alpha change from reaching other drawables that share this
                // background's state. With multiple 30 the alpha is 255*70/100 = 178, and from 100
                // upward it reaches 0.
                background.setAlpha(255 * (100 - Math.min(multiple, 100)) / 100);
            }

            @Override
            public void onClose(SwipeableLayout layout, float x, float y) {
                finish();
            }

            @Override
            public void onStateChange(int state) {
                // Full opacity is restored once the layout goes back to idle, for example after
                // springing back.
                if (state == SwipeableLayout.STATE_IDLE) rootLayout.getBackground().mutate().setAlpha(255);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCurrent(position);
            }
        });
        // A pressed position of 5 with 3 pictures opens page 0.
        int position = pressedPosition < pictures.size() ? pressedPosition : 0;
        viewPager.setCurrentItem(position, false);
        // Called directly, so the title, check box and strip are set for the first page without
        // waiting for a page-change event.
        showCurrent(position);
    }

    /**
     * Shows the page number and whether the current picture is selected, and marks it in the strip.
     */
    private void showCurrent(int position) {
        // Guards an empty list, where get(position) would throw.
        if (pictures.isEmpty()) return;
        PictureBean current = pictures.get(position);
        titleView.setText((position + 1) + "/" + pictures.size());
        checkBox.setChecked(selectedPictures.contains(current));
        for (PictureBean picture : selectedPictures) {
            // Only the strip entry equal to the current page is marked, and every other entry is
            // cleared.
            picture.checked = picture.equals(current);
        }
        stripAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(boolean isSuccess) {
    }

    @Override
    public void onClick(View v) {
        if (v == checkBox) {
            if (pictures.isEmpty()) return;
            int position = viewPager.getCurrentItem();
            PictureBean current = pictures.get(position);
            // isChecked already holds the new state after the click; with 9 selected, checking a
            // tenth is undone and a toast is shown.
            if (checkBox.isChecked() && selectedPictures.size() >= MAX_SELECT) {
                checkBox.setChecked(false);
                Toast.makeText(PictureSelector.context,
                        "您一次最多选择" + MAX_SELECT + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            if (checkBox.isChecked()) {
                selectedPictures.add(current);
            } else {
                // remove uses equals, so a copy that came from the intent with the same path is
                // removed.
                selectedPictures.remove(current);
            }
            updateResult();
            showCurrent(position);
        } else {
            // The back text is the only other view wired to this listener, and it leaves like the
            // back key.
            onBackPressed();
        }
    }

    /**
     * Kept up to date so that every way out (back, swipe, the back text) returns the selection.
     */
    private void updateResult() {
        Intent data = new Intent();
        // A new copy is set at each change and replaces the previous result.
        data.putParcelableArrayListExtra("SHOWPIC_SELECTED", new ArrayList<>(selectedPictures));
        setResult(Activity.RESULT_OK, data);
    }
}
