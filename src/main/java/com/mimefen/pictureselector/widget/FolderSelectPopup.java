/*
 * Shows a list of picture folders in a full-width popup that slides up from the bottom, dims the
 * host activity while open and reports which folder was tapped. The constructor builds the list
 * view, sizes the window from the screen and prepares the 250 ms slide-in and slide-out
 * animations. showAtBottom opens the popup. The overridden dismiss only starts the slide-out, and
 * the window really closes when that animation ends. The folder list is shared with the adapter,
 * so release empties what the adapter shows too.
 */
package com.mimefen.pictureselector.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.adapter.FolderAdapter;
import com.mimefen.pictureselector.beans.FolderBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FolderSelectPopup extends PopupWindow {

    /**
     * Held weakly so the popup does not keep the activity alive. It is only used to dim the
     * activity window.
     */
    private final WeakReference<Context> contextRef;
    private final List<FolderBean> folders;
    private final FolderAdapter folderAdapter;
    private View contentView;
    private Animation hideAnimation;
    private Animation showAnimation;

    public FolderSelectPopup(Context context, List<FolderBean> folders) {
        super(context);
        contextRef = new WeakReference<>(context);
        // A null argument becomes an empty list so the adapter and release never see null.
        if (folders == null) {
            this.folders = new ArrayList<>();
        } else {
            this.folders = folders;
        }
        contentView = View.inflate(context, AppResources.LayoutIds.popup_folder_selector, null);
        setContentView(contentView);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(AppResources.IdRes.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter gets this same list object, so index positions it reports line up with
        // folders.
        folderAdapter = new FolderAdapter(this.folders);
        recyclerView.setAdapter(folderAdapter);

        //宽度设置
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        this.setWidth(point.x);
        // Height is 0.6875 of the screen height, e.g. a 1920 px tall screen gives a 1320 px popup.
        this.setHeight((int) (point.y * 0.6875f));

        // Slides the content from its own position down by its full height, out of view.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(250L);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The real window removal happens only here, after the 250 ms slide-out, because
                // the overridden dismiss just starts this animation.
                FolderSelectPopup.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Mirror of hideAnimation: starts one full height below and slides up into place.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(250L);
        setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside or Back close the popup through the
        // animated dismiss below.
        setOutsideTouchable(true);
    }

    public void showAtBottom(View anchor) {
        setBackgroundAlpha(0.5f);
        // 48 dp converted to pixels, e.g. 144 px at density 3, so the popup sits that far above
        // the bottom edge.
        int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, anchor.getContext().getApplicationContext().getResources().getDisplayMetrics());
        showAtLocation(anchor, Gravity.START | Gravity.BOTTOM, 0, offsetY);
        contentView.startAnimation(showAnimation);
    }

    @Override
    public void dismiss() {
        // Restores full opacity at once, while the popup itself stays visible until hideAnimation
        // ends.
        setBackgroundAlpha(1.0f);
        contentView.startAnimation(hideAnimation);
    }

    public void setOnFolderSelectListener(final OnFolderSelectListener listener) {
        folderAdapter.setOnItemClickListener(new FolderAdapter.FolderClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    // The adapter position indexes straight into folders. A null listener makes
                    // taps do nothing.
                    listener.onFolderSelected(folders.get(position));
                }
            }
        });
    }

    public void setBackgroundAlpha(float alpha) {
        // No-op once the context has been released or collected, or when it is not an Activity.
        if (contextRef.get() == null || !(contextRef.get() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) contextRef.get();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void release() {
        // Clears the list the adapter shares and drops the context, so later setBackgroundAlpha
        // calls do nothing.
        folders.clear();
        contextRef.clear();
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(FolderBean folder);
    }
}
