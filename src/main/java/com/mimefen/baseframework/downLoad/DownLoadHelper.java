/*
 * Starts an APK download in DownLoadService and installs the result. download starts and binds the
 * service with the url, folder and file name as extras, then hands the caller's callback to the
 * service once the binder arrives; release unbinds and stops that service. install opens the
 * package installer through a FileProvider URI, and on Android O and later first sends the user to
 * the unknown-sources setting when needed. handleInstallResult must be called from the activity's
 * onActivityResult to finish that install. A single shared instance keeps the context, the pending
 * APK path and the service binding between these calls.
 */
package com.mimefen.baseframework.downLoad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.mimefen.baseframework.util.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载
 */

public class DownLoadHelper {

    /**
     * Application context from the last download call, used again by release to unbind and stop;
     * it is static and set to null by release.
     */
    private static Context appContext;
    /**
     * APK path kept while the user is in the install-permission settings, read back by
     * handleInstallResult.
     */
    private String apkPath;

    /**
     * Holder class: the instance is created the first time getInstance runs, under JVM class
     * initialization.
     */
    private static final class InstanceHolder {
        private static final DownLoadHelper instance = new DownLoadHelper();
    }

    private DownLoadHelper() {
    }

    public static DownLoadHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 下载完成回调接口
     */
    public interface DownloadCallback {

        /**
         * 下载进度
         *
         * @param currentSize 已下载数
         * @param maxSize 文件大小
         */
        void onProgress(long currentSize, long maxSize);

        /**
         * 下载成功返回文件路径
         *
         * @param filePath 文件路径
         */
        void onSuccess(String filePath);

        /**
         * 下载失败返回失败消息
         *
         * @param errorMessage 返回失败消息
         */
        void onFailure(String errorMessage);
    }

    /**
     * Holds the "intent" and "conn" of the last download so release can undo both; each new
     * download replaces it.
     */
    private Map<String, Object> params;
    /**
     * 开始下载文件,默认使用系统下载工具下载
     *
     * @param context 上下文
     * @param url 下载地址
     * @param folder 保存文件夹地址
     * @param fileName 文件名
     * @param callback 下载进度/结果回调
     */
    public void download(Context context, String url, String folder, String fileName, final DownloadCallback callback) {
        // The application context keeps the service and binding from being tied to an activity's
        // lifetime.
        appContext = context.getApplicationContext();
        if (folder == null) {
            folder = "";
        }
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DownLoadService.DownLoadBinder downloadBinder = (DownLoadService.DownLoadBinder) service;
                // The callback reaches the service only here, after binding; progress and results
                // go to it from then on.
                downloadBinder.getService().setListener(callback);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(appContext, DownLoadService.class);
        // The service appends the folder to the public external storage directory, so null becomes
        // "" and then "/", and "Download" becomes "Download/".
        intent.putExtra("folder", folder.endsWith("/") ? folder : folder + "/");
        intent.putExtra("url", url);
        intent.putExtra("fileName", fileName);
        // Started as well as bound, so the service keeps running after unbinding until release
        // stops it.
        appContext.startService(intent);
        appContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        params = new HashMap<>();
        params.put("intent", intent);
        params.put("conn", conn);
    }

    /**
     * 取消正在进行的下载
     */
    public void release() {
        if (params != null) {
            // Unbind first, then stop; each entry is removed so a second release finds nothing
            // left to undo.
            if (params.get("conn") != null && params.get("conn") instanceof ServiceConnection) {
                ServiceConnection conn = (ServiceConnection) params.remove("conn");
                appContext.unbindService(conn);
            }
            if (params.get("intent") != null && params.get("intent") instanceof Intent) {
                Intent intent = (Intent) params.remove("intent");
                appContext.stopService(intent);
            }
            params.clear();
        }
        params = null;
        appContext = null;

    }


    /**
     * 通过给定的文件地址安装APK
     *
     * @param activity 上下文
     * @param filePath 文件地址
     */
    public boolean install(Activity activity, String filePath) {
        // Returns true only when an installer activity was launched; a missing file, a pending
        // settings visit or a failed package lookup returns false.
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean canInstall = pm.canRequestPackageInstalls();
                    if (!canInstall) {
                        // Remembered so handleInstallResult can retry the same file once the user
                        // returns with request code 80.
                        apkPath = filePath;
                        Uri packageURI = Uri.parse("package:" + activity.getApplicationContext().getPackageName());
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), 80);
                        return false;
                    }
                }
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 通过Application Context启动Activity时必须带上NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String packageName = "";
                try {
                    PackageInfo pi = pm.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
                    packageName = pi.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // The authority is the app package name plus ".fileProvider" and must match a
                // declared FileProvider.
                Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".fileProvider", file);
                intent.setDataAndType(contentUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
            } else {
                // Before Android N a plain file URI is passed with ACTION_VIEW.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
            }
            // Launched from the application context, which is why NEW_TASK is set on both
            // branches.
            activity.getApplicationContext().startActivity(intent);
            return true;
        }
        return false;
    }

    public void handleInstallResult(int requestCode, int resultCode, Context context) {
        Log.e("onActivityResultInstall", resultCode + "(DownLoadHelper.java:151)");
        // Only code 80 from install's settings request is handled, and only while the saved file
        // still exists.
        if (requestCode != 80) return;
        if (CommonUtils.isStringEmpty(apkPath)) return;
        File file = new File(apkPath);
        if (!file.exists()) return;
        // Any other result keeps apkPath, so a later call with RESULT_OK can still install it.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 通过Application Context启动Activity时必须带上NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String packageName = "";
            try {
                PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                packageName = pi.packageName;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), packageName + ".fileProvider", file);
            intent.setDataAndType(contentUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
            context.getApplicationContext().startActivity(intent);
            // Cleared after launch so a repeated result does not install the file twice.
            apkPath = null;
        }
    }
}
