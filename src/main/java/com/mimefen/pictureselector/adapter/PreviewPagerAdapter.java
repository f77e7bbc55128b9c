/*
 * Pages through pictures full screen, one inflated view per page holding a zoomable PhotoView
 * inside a SwipeableLayout. Each page is tagged with its image path. getItemPosition compares that
 * tag with currentTag, so a caller can set a tag and notify the adapter to rebuild just that page.
 * Taps on or beside the photo, and taps on a video overlay, report the page position, and swipe
 * events go to one shared close listener. For items whose mimeType is "Y", the play icon opens
 * ShowVideoActivity.
 */
package com.mimefen.pictureselector.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.gesture.GestureListener;
import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.beans.PictureBean;
import com.mimefen.pictureselector.util.ImageUtils;
import com.mimefen.pictureselector.ui.ShowVideoActivity;
import com.mimefen.pictureselector.widget.SwipeableLayout;
import com.mimefen.pictureselector.widget.photoview.OnOutsidePhotoTapListener;
import com.mimefen.pictureselector.widget.photoview.OnPhotoTapListener;
import com.mimefen.pictureselector.widget.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 图片预览适配器
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final List<PictureBean> pictures;
    private final GestureDetector gestureDetector;
    private final RequestOptions options;
    private PictureClickListener tapListener;
    private SwipeableLayout.OnLayoutCloseListener swipeListener;
    private String currentTag;

    public PreviewPagerAdapter(Context context, List<PictureBean> items) {
        // An empty list is replaced too, so items later added to the caller's list are not seen by
        // this adapter.
        if (items == null || items.isEmpty()) {
            pictures = new ArrayList<>();
        } else {
            pictures = items;
        }
        Point point = new Point();
        WindowManager winManager = (WindowManager) PictureSelector.context.getSystemService(Context.WINDOW_SERVICE);
        winManager.getDefaultDisplay().getSize(point);
        gestureDetector = new GestureDetector(context, new GestureListener());
        options = new RequestOptions().placeholder(AppResources.DrawableIds.default_picture_selector)
                .error(AppResources.DrawableIds.default_picture_selector);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(container, position);
        container.addView(view);
        // The page view itself serves as the key object, which isViewFromObject checks by
        // identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnPictureClickListener(PictureClickListener l) {
        tapListener = l;
    }

    public void setOnLayoutCloseListener(SwipeableLayout.OnLayoutCloseListener l) {
        swipeListener = l;
    }

    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    /**
     * 标签与 currentTag 相同的页面返回 POSITION_NONE，以便重新创建该页面
     */
    @Override
    public int getItemPosition(Object object) {
        // currentTag is cleared on the first match, so later pages in the same pass are compared
        // with null and match only if their own tag is null. Unmatched pages keep PagerAdapter's
        // default POSITION_UNCHANGED.
        if (Objects.equals(((View) object).getTag(), currentTag)) {
            currentTag = null;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    private View createItemView(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(AppResources.LayoutIds.item_vp_picture_show, container, false);
        final PictureBean item = pictures.get(position);
        PhotoView photoView = (PhotoView) view.findViewById(AppResources.IdRes.photoView);
        String tag = item.imagePath;
        // The path doubles as the tag that getItemPosition reads.
        view.setTag(tag);
        int[] size = ImageUtils.getImageSize(tag);
        // Loads the image at the two dimensions ImageUtils.getImageSize gives for the file, used
        // as width and height.
        Glide.with(PictureSelector.context).load(new File(tag)).apply(options.override(size[0], size[1])).into(photoView);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // position is captured when the page is created, so the listener gets the index
                // this page was built for.
                if (tapListener != null) tapListener.onPictureClick(position);
            }
        });
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                if (tapListener != null) tapListener.onPictureClick(position);
            }
        });
        SwipeableLayout swipeableLayout = (SwipeableLayout) view.findViewById(AppResources.IdRes.layout_swipeable);
        // Each event goes to whatever listener is set at that moment, so setOnLayoutCloseListener
        // also affects pages already created.
        swipeableLayout.setOnLayoutCloseListener(new SwipeableLayout.OnLayoutCloseListener() {
            @Override
            public void onSwiping(int direction, int distance, int multiple) {
                if (swipeListener != null) {
                    swipeListener.onSwiping(direction, distance, multiple);
                }
            }

            @Override
            public void onClose(SwipeableLayout layout, float x, float y) {
                if (swipeListener != null) {
                    swipeListener.onClose(layout, x, y);
                }
            }

            @Override
            public void onStateChange(int state) {
                if (swipeListener != null) {
                    swipeListener.onStateChange(state);
                }
            }
        });

        View layoutVideo = view.findViewById(AppResources.IdRes.layout_video);
        View ivVideo = view.findViewById(AppResources.IdRes.iv_video);
        // On video pages, tapping the overlay acts like tapping the photo. The play icon starts
        // ShowVideoActivity with the path under the activity's simple class name and the item name
        // under "title".
        if ("Y".equals(item.mimeType)) {
            layoutVideo.setVisibility(View.VISIBLE);
            layoutVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tapListener != null) tapListener.onPictureClick(position);
                }
            });
            ivVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(container.getContext(), ShowVideoActivity.class);
                    intent.putExtra(ShowVideoActivity.class.getSimpleName(), item.imagePath);
                    intent.putExtra("title", item.imageName);
                    container.getContext().startActivity(intent);
                }
            });
        } else {
            // Other items hide the overlay and drop both click handlers.
            layoutVideo.setVisibility(View.GONE);
            layoutVideo.setOnClickListener(null);
            ivVideo.setOnClickListener(null);
        }

        return view;
    }

    public interface PictureClickListener {
        void onPictureClick(int position);
    }
}
