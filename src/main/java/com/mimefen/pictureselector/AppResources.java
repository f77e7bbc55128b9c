/*
 * Gathers the library's resource ids into static nested holders, one for each kind: drawables,
 * layouts, view ids and animations. The library's other code refers to AppResources.LayoutIds.x
 * and similar names instead of to R directly. Each constant copies the R field of the same name.
 * The class itself has no instances.
 */
package com.mimefen.pictureselector;

/**
 * The library's resource ids under readable names, taken from the R that aapt makes for this
 * package.
 */
public final class AppResources {

    /**
     * Private, so the holder is never created; only its static constants are used.
     */
    private AppResources() {
    }

    /**
     * Drawable ids, under the same names as in R.drawable.
     */
    public static final class DrawableIds {
        public static final int default_picture_selector = R.drawable.default_picture_selector;
    }

    /**
     * Layout ids inflated by the screens and adapters; EditPictureFragment inflates
     * layout_edit_picture and ShowPictureActivity sets activity_show_picture.
     */
    public static final class LayoutIds {
        public static final int fragment_picture_selector = R.layout.fragment_picture_selector;
        public static final int item_picture_selector = R.layout.item_picture_selector;
        public static final int item_folder_selector = R.layout.item_folder_selector;
        public static final int popup_folder_selector = R.layout.popup_folder_selector;
        public static final int item_rv_picture_show = R.layout.item_rv_picture_show;
        public static final int item_vp_picture_show = R.layout.item_vp_picture_show;
        public static final int activity_show_picture = R.layout.activity_show_picture;
        public static final int activity_video_show = R.layout.activity_video_show;
        public static final int fragment_edit_picture = R.layout.fragment_edit_picture;
        public static final int layout_edit_picture = R.layout.layout_edit_picture;
    }

    /**
     * View ids passed to findViewById inside those layouts; ShowPictureActivity and
     * EditPictureFragment read theirs from here, for example cb, viewPager, bt_rotate and bt_save.
     */
    public static final class IdRes {
        public static final int recyclerView = R.id.recyclerView;
        public static final int bt_preview = R.id.bt_preview;
        public static final int bt_selector = R.id.bt_selector;
        public static final int tv_back = R.id.tv_back;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_count = R.id.tv_count;
        public static final int fl = R.id.fl;
        public static final int iv = R.id.iv;
        public static final int cb = R.id.cb;
        public static final int iv_stroke = R.id.iv_stroke;
        public static final int photoView = R.id.photoView;
        public static final int layout_swipeable = R.id.layout_swipeable;
        public static final int layout_video = R.id.layout_video;
        public static final int iv_video = R.id.iv_video;
        public static final int layout_root = R.id.layout_root;
        public static final int layout_top = R.id.layout_top;
        public static final int viewPager = R.id.viewPager;
        public static final int videoView = R.id.videoView;
        public static final int layout_status = R.id.layout_status;
        public static final int fl_container = R.id.fl_container;
        public static final int bt_rotate = R.id.bt_rotate;
        public static final int bt_save = R.id.bt_save;
    }

    /**
     * Animation ids, kept beside the other ids under the same names as in R.anim.
     */
    public static final class AnimRes {
        public static final int fade_in_pic = R.anim.fade_in_pic;
        public static final int fade_out_pic = R.anim.fade_out_pic;
    }
}
