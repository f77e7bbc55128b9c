/*
 * Queries the media store on a CursorLoader for images and videos, newest first, and turns the
 * rows into PictureBeans grouped into FolderBeans. loadPictures packs the folder into a Bundle and
 * restarts the loader. onCreateLoader stores that folder in a field, which onLoadFinished later
 * uses to filter rows. The result goes to the PictureDataView: a list of every item, plus a folder
 * list that starts with an all-pictures entry when anything was found. A null cursor reports
 * onResult(false) instead.
 */
package com.mimefen.pictureselector.mvp.presenter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.beans.FolderBean;
import com.mimefen.pictureselector.beans.PictureBean;
import com.mimefen.pictureselector.view.PictureDataView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片加载：从媒体库读出图片和视频（视频 mimeType 记为 "Y"），新的在前，并按文件夹分组
 */
public class PicturePresenter implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * A single loader id, so restartLoader replaces the previous query instead of running a second
     * one beside it.
     */
    private static final int LOADER_ID = 0;
    private static final String FOLDER_PATH = "folderPath";
    /**
     * Column order matters: onLoadFinished reads these by index, 0 path, 1 name, 2 mime type, 3
     * media type.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.MEDIA_TYPE};

    private final PictureDataView dataView;
    private String folderPath;

    public PicturePresenter(PictureDataView dataView) {
        this.dataView = dataView;
    }

    /**
     * 加载图片，folderPath 为空时加载全部，否则只加载该文件夹下的
     */
    public void loadPictures(LoaderManager loaderManager, String folderPath) {
        Bundle args = new Bundle();
        args.putString(FOLDER_PATH, folderPath);
        // restartLoader instead of initLoader, so a new folder discards the old results and runs a
        // fresh query.
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Kept for onLoadFinished; null here means every folder.
        folderPath = args.getString(FOLDER_PATH);
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)";
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        selectionArgs.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        if (folderPath != null) {
            selection += " AND " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
            // A folder of /sdcard/DCIM gives the pattern /sdcard/DCIM/%, which matches files in
            // that folder and in any folder below it.
            selectionArgs.add(folderPath + File.separator + "%");
        }
        // Uses the application context stored by PictureSelector.init, which therefore has to run
        // before any load.
        return new CursorLoader(PictureSelector.context, uri, PROJECTION, selection,
                selectionArgs.toArray(new String[0]), MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null) {
            dataView.onResult(false);
            return;
        }
        List<PictureBean> pictures = new ArrayList<>();
        Map<String, FolderBean> folderMap = new LinkedHashMap<>();
        // Set before the first row, so the loop starts at row 0 wherever the cursor was left.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows without a path are skipped, so no bean gets a null path.
            if (path == null) continue;
            String parent = new File(path).getParent();
            // LIKE also matches sub folders; only the folder's own pictures are kept.
            if (folderPath != null && !folderPath.equals(parent)) continue;
            // Videos get the mime type "Y" in place of their real type, as the marker the bean
            // describes.
            boolean video = cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            PictureBean picture = new PictureBean(path, cursor.getString(1), video ? "Y" : cursor.getString(2));
            pictures.add(picture);
            FolderBean folder = folderMap.get(parent);
            if (folder == null) {
                // Rows come newest first, so a folder's first picture is its cover.
                folder = new FolderBean(new File(parent).getName(), parent, picture);
                folderMap.put(parent, folder);
            }
            folder.pictures.add(picture);
        }
        List<FolderBean> folders = new ArrayList<>();
        if (!pictures.isEmpty()) {
            // The all-pictures entry has a null folderPath, and its cover is the newest item
            // overall.
            FolderBean all = new FolderBean("所有图片", null, pictures.get(0));
            all.pictures.addAll(pictures);
            folders.add(all);
        }
        // The LinkedHashMap keeps folders in the order their newest picture appeared, so folders
        // that hold newer items come first.
        folders.addAll(folderMap.values());
        dataView.showPictures(pictures, folders);
    }

    /**
     * No cursor is kept beyond onLoadFinished, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
