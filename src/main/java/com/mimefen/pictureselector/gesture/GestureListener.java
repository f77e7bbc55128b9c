package com.mimefen.pictureselector.gesture;

import android.view.GestureDetector;

/**
 * The listener of the GestureDetector the preview pages keep; it takes the detector's defaults.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
}
