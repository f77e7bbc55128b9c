/*
 * Downloads a file through the system DownloadManager and reports progress and completion to one
 * DownloadCallback. onStartCommand frees the target file name and enqueues the request. A Timer
 * task polls the download row every second and posts the byte counts to a Handler, which calls
 * onProgress on the thread that created it. A DownLoadReceiver registered for the completion
 * broadcast reports success or failure. setListener, reached through DownLoadBinder, supplies the
 * callback to both, and onDestroy stops the timer, drops the handler's reference and unregisters
 * the receiver.
 */
package com.mimefen.baseframework.downLoad;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mimefen.baseframework.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载服务
 */

public class DownLoadService extends Service {

    /**
     * Id returned by enqueue; shared by the polling task and the receiver.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private DownloadManager.Query query;
    private Timer timer;
    private ProgressTask timerTask;
    private ProgressHandler progressHandler;
    private DownLoadReceiver receiver;
    private DownLoadHelper.DownloadCallback listener;

    /**
     * The receiver gets the listener only if startDownload has already created it; the handler
     * reads the listener field on each message, so progress goes to the latest one.
     */
    public void setListener(DownLoadHelper.DownloadCallback listener) {
        this.listener = listener;
        if (receiver != null) {
            receiver.setDownloadTask(listener, downloadId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownLoadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("fileName");
        String folder = intent.getStringExtra("folder");
        // Same directory that startDownload writes to, so the existence check sees the file the
        // download would overwrite.
        String targetPath = Environment.getExternalStoragePublicDirectory(folder).getPath() + "/";
        File file = new File(targetPath + fileName);
        if (file.exists()) {
            if (!file.delete()) {
                // When the old file cannot be deleted, prefixing the current milliseconds gives
                // the new download a distinct name such as <millis>_app.apk.
                fileName = System.currentTimeMillis() + "_" + fileName;
            }
        }
        startDownload(url, folder, fileName);
        // The system does not recreate the service after killing it, so an interrupted download is
        // not enqueued again here.
        return START_NOT_STICKY;
    }

    private void startDownload(String url, String folder, String fileName) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        receiver = new DownLoadReceiver();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        File destDir = Environment.getExternalStoragePublicDirectory(folder);
        // Creates the folder if it is missing; the result is not checked.
        destDir.mkdirs();
        request.setDestinationUri(Uri.fromFile(new File(destDir, fileName)));
        request.setTitle(getResources().getString(R.string.app_name));
        downloadId = downloadManager.enqueue(request);
        //计算进度条
        progressHandler = new ProgressHandler(this);
        // Filters on this id; ProgressTask reuses the query on every tick.
        query = new DownloadManager.Query().setFilterById(downloadId);
        timer = new Timer();
        timerTask = new ProgressTask(this);
        //延迟0秒,每1秒执行一次
        timer.schedule(timerTask, 0, 1000);
        // Only ACTION_DOWNLOAD_COMPLETE reaches the receiver, which sorts out other downloads by
        // id.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        // Each step is in its own try because these fields stay null when onStartCommand never
        // ran.
        try {
            timerTask.cancel();
            timer.cancel();
        } catch (Exception ignored) {
        }
        try {
            // Clearing the reference stops any queued message from reaching the listener;
            // removeCallbacksAndMessages then drops those messages.
            progressHandler.serviceRef.clear();
            progressHandler.serviceRef = null;
            progressHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        progressHandler = null;
        timerTask = null;
        downloadManager = null;
        query = null;
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
        listener = null;
        super.onDestroy();
    }

    /**
     * Runs on the Timer's background thread. It holds the service weakly, so a tick after the
     * service is gone returns early instead of keeping it alive.
     */
    private static final class ProgressTask extends TimerTask {

        WeakReference<DownLoadService> serviceRef;

        public ProgressTask(DownLoadService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void run() {
            DownLoadService service = serviceRef.get();
            if (service == null) return;
            // Reads the total size and the bytes so far from the download's row; e.g. 400 of 1000
            // bytes gives onProgress(400, 1000).
            Cursor cursor = service.downloadManager.query(service.query.setFilterById(service.downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                long max = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                data.putLong("maxSize", max);
                // On success both values are set to the total, so the last report reads (1000,
                // 1000), and the task cancels itself so polling stops.
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    data.putLong("currentSize", max);
                    data.putLong("maxSize", max);
                    msg.setData(data);
                    service.progressHandler.sendMessage(msg);
                    cursor.close();
                    service.timerTask.cancel();
                    return;
                }
                data.putLong("currentSize", cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                msg.setData(data);
                service.progressHandler.sendMessage(msg);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Created in startDownload, so handleMessage runs on that thread's looper and the callback
     * runs there, not on the timer thread.
     */
    private static final class ProgressHandler extends Handler {

        WeakReference<DownLoadService> serviceRef;

        public ProgressHandler(DownLoadService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownLoadService service = serviceRef.get();
            if (service == null) return;
            Bundle data = msg.getData();
            if (service.listener != null) {
                service.listener.onProgress(data.getLong("currentSize"), data.getLong("maxSize"));
            }
        }
    }

    /**
     * Lets the bound DownLoadHelper connection reach this instance to call setListener.
     */
    public final class DownLoadBinder extends Binder {

        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }
}
