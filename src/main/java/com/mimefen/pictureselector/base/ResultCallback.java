package com.mimefen.pictureselector.base;

/**
 * Tells a view whether the work it asked for succeeded.
 */
public interface ResultCallback {

    void onResult(boolean isSuccess);
}
