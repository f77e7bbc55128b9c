/*
 * Stand-in for the JS bridge com.github.lzyzsd.jsbridge (the page callback interface, named d):
 * what BridgeWebView tells the activity about the page it loads.
 */
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

public interface d {
    /** The page started loading. */
    void a(WebView view, String url, Bitmap favicon);

    /** The page finished loading. */
    void a(WebView view, String url);

    /** Loading progress, 0 to 100. */
    void a(WebView view, int progress);
}
