/*
 * Turns the system's download-complete broadcast into the success or failure callback for one
 * download. DownLoadService registers it and passes the listener and the enqueued download id
 * through setDownloadTask. onReceive then acts only on broadcasts whose id matches that stored id.
 */
package com.mimefen.baseframework.downLoad;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * 下载完成监听
 */

public class DownLoadReceiver extends BroadcastReceiver {

    private DownLoadHelper.DownloadCallback listener;
    private long downloadId;

    /**
     * Called from DownLoadService.setListener; until then the listener is null, so even a matching
     * broadcast reports nothing.
     */
    public void setDownloadTask(DownLoadHelper.DownloadCallback listener, long downloadId) {
        this.listener = listener;
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // A broadcast without the extra gives -1.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("onReceive", completedId + "(DownLoadReceiver.java:34)");
            Log.e("onReceiveThis", downloadId + "(DownLoadReceiver.java:35)");
            //接收广播的时候判断ID是否是与该服务绑定的ID是否相等
            if (manager.getUriForDownloadedFile(completedId) != null && downloadId == completedId) {
                //下载完成,获取本地文件地址
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(completedId);
                Cursor cursor = manager.query(query);
                if (cursor != null && cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String path = Uri.parse(filePath).getPath();
                    if (listener != null) {
                        listener.onSuccess(path);
                    }
                    cursor.close();
                }
            } else if (downloadId == completedId) {
                // Another download's completion is not this one's failure.
                if (listener != null) {
                    // Reached when the id matches but the system has no file for it, such as after
                    // a failed download.
                    listener.onFailure("下载失败,没有匹配到对应的下载文件");
                }
            }
        }
    }

}
