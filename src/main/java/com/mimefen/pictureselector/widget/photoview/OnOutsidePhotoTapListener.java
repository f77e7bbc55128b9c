package com.mimefen.pictureselector.widget.photoview;

import android.widget.ImageView;

/**
 * A tap on the view outside the photo's bounds.
 */
public interface OnOutsidePhotoTapListener {

    void onOutsidePhotoTap(ImageView imageView);
}
