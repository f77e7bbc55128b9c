/*
 * Reports single taps on an ImageView as either a tap on the drawn picture or a tap beside it.
 * Every touch goes to the GestureDetector made in the constructor, and a confirmed single tap
 * calls onTap. onTap finds where the drawable sits through getDisplayRect and picks the listener.
 * No drawable, or an empty one, means the outside listener.
 */
package com.mimefen.pictureselector.widget.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that reports single taps: on the shown photo with the tap's relative position, or
 * outside it.
 */
public class PhotoView extends ImageView {

    private final GestureDetector tapDetector;
    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsideTapListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the rest of the gesture coming to the detector;
                // without it no single tap could be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsideTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        // The size checks keep the division below off zero, and a zero-sized picture counts as
        // outside.
        if (rect != null && rect.width() > 0 && rect.height() > 0 && rect.contains(x, y)) {
            if (photoTapListener != null) {
                // Example: a rect with left 100 and width 200, tapped at x 150, gives (150 - 100)
                // / 200 = 0.25.
                photoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        } else if (outsideTapListener != null) {
            outsideTapListener.onOutsidePhotoTap(this);
        }
    }

    /**
     * Where the drawable is shown within this view, or null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) return null;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
