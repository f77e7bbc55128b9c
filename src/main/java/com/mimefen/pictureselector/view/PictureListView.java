/*
 * View contract for a loading state and text messages, alongside ResultCallback.
 */
package com.mimefen.pictureselector.view;

import com.mimefen.pictureselector.base.ResultCallback;

public interface PictureListView extends ResultCallback {

    void showLoading();

    void showMessage(String message);

}
