package com.mimefen.pictureselector.widget.photoview;

import android.widget.ImageView;

/**
 * A tap on the photo; x and y are the tap's position relative to the photo, from 0 to 1.
 */
public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
