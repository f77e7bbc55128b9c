package com.mimefen.pictureselector.base;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Entry point of the picture selector: holds the application context its screens and adapters
 * use, and the default folder that edited pictures are saved into.
 */
public class PictureSelector {

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static String folder;

    public static void init(Context context, String folder) {
        PictureSelector.context = context.getApplicationContext();
        PictureSelector.folder = folder;
    }
}
