/*
 * Callback contract through which a load delivers the picture list and the folder list, alongside
 * the ResultCallback outcome.
 */
package com.mimefen.pictureselector.view;

import com.mimefen.pictureselector.base.ResultCallback;
import com.mimefen.pictureselector.beans.FolderBean;
import com.mimefen.pictureselector.beans.PictureBean;

import java.util.List;

public interface PictureDataView extends ResultCallback {

    void showPictures(List<PictureBean> pictureList, List<FolderBean> folderList);

}
