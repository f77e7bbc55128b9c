/*
 * Extends the platform MediaController so a registered listener hears of each show and hide, and
 * is called only after the superclass has acted.
 */
package com.mimefen.pictureselector.widget;

import android.content.Context;
import android.widget.MediaController;

/**
 * MediaController that tells its listener when it shows or hides.
 */
public class VideoController extends MediaController {

    private OnShowOrHideListener listener;

    public VideoController(Context context) {
        super(context);
    }

    public void setOnShowOrHideListener(OnShowOrHideListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(int timeout) {
        // The superclass runs first, so the listener sees the bar already shown.
        super.show(timeout);
        if (listener != null) listener.onShow();
    }

    @Override
    public void hide() {
        super.hide();
        if (listener != null) listener.onHide();
    }

    public interface OnShowOrHideListener {

        void onShow();

        void onHide();
    }
}
