package com.obvivo.sddlgjj.activity;

import static android.app.DownloadManager.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.*;
import com.mimefen.baseframework.downLoad.DownLoadService;
import com.obvivo.sddlgjj.R;

import org.junit.function.ThrowingRunnable;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Plays what Robolectric leaves out: the page, the phone's downloads and services, the JVM's exit. */
public final class Play {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until c gives non-null, non-false; fails after 30 s. */
    static <T> T until(Callable<T> c) throws Exception {
        for (int i = 0; i < 1500; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = c.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
        }
        throw new AssertionError("timed out");
    }

    static BridgeWebView bridge(Activity a) {
        return (BridgeWebView) ((ViewGroup) a.findViewById(R.id.mViewParent)).getChildAt(0);
    }

    static ShadowWebView page(Activity a) {
        return shadowOf((WebView) bridge(a).getView());
    }

    static String js(Activity a) {
        return page(a).getLastEvaluatedJavascript();
    }

    static void progress(Activity a, int p) {
        page(a).getWebChromeClient().onProgressChanged((WebView) bridge(a).getView(), p);
    }

    /** The page (gone to url, if given) finishes loading. */
    static void finished(Activity a, String url) {
        if (url != null) page(a).pushEntryToHistory(url);
        page(a).getWebViewClient().onPageFinished((WebView) bridge(a).getView(), bridge(a).getUrl());
    }

    static void call(Activity a, String handler, String data) {
        JsonObject m = new JsonObject();
        m.addProperty("handlerName", handler);
        m.addProperty("data", data);
        m.addProperty("callbackId", "p1");
        bridge(a).receiveFromPage(m.toString());
    }

    /** "handlerName data" of the last call the app sent the page. */
    static String sent(Activity a) {
        String js = js(a);
        JsonObject m = JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject();
        return m.get("handlerName").getAsString() + " " + m.get("data").getAsString();
    }

    static String dialogText(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Robolectric grants the app what its manifest asks: p is taken off that list, or put back. */
    static void hold(String p, boolean held) {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        String[] list = info.requestedPermissions;
        for (int i = 0; i < list.length; i++) if (list[i].endsWith(p)) list[i] = held ? p : "-" + p;
    }

    /** A DownLoadService that the app's binding reaches. */
    static ServiceController<DownLoadService> service() {
        ServiceController<DownLoadService> sc = Robolectric.buildService(DownLoadService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownLoadService.class), sc.get().onBind(null));
        return sc;
    }

    /** Delivers the app's startService to sc; gives its intent. */
    static Intent deliver(ServiceController<DownLoadService> sc) {
        Intent i;
        do i = shadowOf(app()).getNextStartedService();
        while (!i.getComponent().getClassName().equals(DownLoadService.class.getName()));
        sc.get().onStartCommand(i, 0, 1);
        return i;
    }

    /** The latest download has bytes of total; when done is given it ends (writing the file if true). */
    static File download(long bytes, long total, Boolean done) throws Exception {
        DownloadManager dm = app().getSystemService(DownloadManager.class);
        long id = 0;
        try (Cursor c = dm.query(new Query())) {
            while (c.moveToNext()) id = Math.max(id, c.getLong(c.getColumnIndex(COLUMN_ID)));
        }
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
        if (r.getTotalSize() != total) { // a timer tick that read the old total ends before the bytes change
            r.setTotalSize(total);
            Thread.sleep(1100);
        }
        r.setBytesSoFar(bytes);
        r.setStatus(done == null ? STATUS_RUNNING : done ? STATUS_SUCCESSFUL : STATUS_FAILED);
        File file = new File(r.getDestination().getPath());
        if (Boolean.TRUE.equals(done)) Files.write(file.toPath(), new byte[(int) total]);
        if (done != null) app().sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    /** Runs r, which must ask for System.exit(0); the exit is refused. */
    public static void exits(ThrowingRunnable r) {
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) {}

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        Throwable t = null;
        try {
            r.run();
        } catch (Throwable e) {
            t = e;
        } finally {
            System.setSecurityManager(null);
        }
        while (t != null && !"exit 0".equals(t.getMessage())) t = t.getCause();
        assertNotNull("System.exit(0) asked for", t);
    }
}
