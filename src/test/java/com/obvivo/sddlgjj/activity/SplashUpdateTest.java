/*
 * Drives the splash screen's version check against a fund-centre stub process, then follows the
 * update dialog through the storage permission, the binding and starting of DownLoadService,
 * DownloadManager progress and failure, and ends at either the install screen or the hand-off to
 * WebActivity. Each test starts its own stub through start(force), and reset runs before and after
 * every test to close that stub, empty the app's activity list and clear FileProvider's static
 * cache. Inside a test the order of calls matters: service() must register the binder before the
 * click or permission result that makes the app bind, and deliver must come after that.
 */
package com.obvivo.sddlgjj.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.obvivo.sddlgjj.activity.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.mimefen.baseframework.downLoad.DownLoadDialog;
import com.mimefen.baseframework.downLoad.DownLoadService;
import com.mimefen.baseframework.widget.*;
import com.obvivo.sddlgjj.R;
import com.obvivo.sddlgjj.base.BaseApp;

import fundcenter.FundCenterProcess;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SplashUpdateTest {

    /**
     * The dialog text shown once download(0, 0, false) marks the request STATUS_FAILED; the forced
     * and the not-forced failure tests both expect it.
     */
    private static final String FAILED = "下载失败：下载失败,没有匹配到对应的下载文件";
    /**
     * The current test's stub; start sets it.
     */
    private FundCenterProcess server;

    /** Also clears FileProvider's roots, kept from the first test that used it while Robolectric's storage moves. */
    @Before
    @After
    public void reset() throws Exception {
        BaseApp.Companion.getActivities().clear();
        // The field is static, so get(null) reads it; if the support library renames it,
        // getDeclaredField throws NoSuchFieldException and every test in this class fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // JUnit makes a fresh instance for each test, so server is still null in the @Before call,
        // and only the @After call closes a stub.
        if (server != null) server.close();
    }

    /** The fund centre offers 9.9.9 (forced: "Y") and the app starts; gives the splash under the update dialog. */
    private SplashActivity start(String force) throws Exception {
        // Copies the stub's base settings, overrides the offered version and the force flag, and
        // writes them to a file named after the flag (update-Y or update-N); the target/fundcenter
        // folder must already exist or FileOutputStream throws.
        Properties settings = new Properties();
        settings.load(new FileInputStream("stubs/fundcenter/server.properties"));
        settings.setProperty("newVersion", "9.9.9");
        settings.setProperty("force", force);
        File file = new File("target/fundcenter/update-" + force + ".properties");
        settings.store(new FileOutputStream(file), null);
        server = FundCenterProcess.start(file.getPath());
        // setup() runs create, start and resume; the splash then asks the stub on its own, so
        // until keeps idling the looper until the SelectDialog is the latest dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog);
        // A forced update hides the cancel button (GONE) and an optional one shows it, so every
        // test confirms it got the variant it asked for.
        assertEquals("Y".equals(force) ? View.GONE : View.VISIBLE,
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).getVisibility());
        return splash;
    }

    private static DownLoadDialog downloading(SplashActivity splash) throws Exception {
        // findFragmentByTag gives null until the download dialog is committed, and until treats
        // that null as not yet.
        return until(() -> (DownLoadDialog) splash.getSupportFragmentManager().findFragmentByTag("DownLoadDialog"));
    }

    private static void click(int id) {
        // Acts on the latest dialog only, so each click must follow the wait for the dialog it
        // targets.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void forcedUpdateAsksStorageRetriesAFailedDownloadAndInstalls() throws Exception {
        SplashActivity splash = start("Y");
        assertEquals("有新的版本，请进行更新", dialogText(R.id.tv_content));
        // Marks the permission as not requested so Robolectric does not grant it and the app has
        // to ask; it asks with request code 1.
        hold(WRITE_EXTERNAL_STORAGE, false);
        click(R.id.tv_confirm);
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The permission is put back and the service registered before the faked grant, because
        // the grant makes the app bind and start the download service.
        hold(WRITE_EXTERNAL_STORAGE, true);
        ServiceController<DownLoadService> first = service();
        splash.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The url extra comes from the stub's base settings, not from the 9.9.9 override.
        assertEquals("https://www.fund-center.example/api/icbc/download/icbc-1.0.0.apk", deliver(first).getStringExtra("url"));
        // A total of 0 with done false fails the request, writes no file and broadcasts
        // completion.
        download(0, 0, false);
        until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals(FAILED, dialogText(R.id.tv_content));
        assertEquals("重新下载", dialogText(R.id.tv_confirm));
        first.destroy(); // the app stopped and unbound it

        // The retry binds again, so a new controller has to be registered before the click.
        ServiceController<DownLoadService> second = service();
        click(R.id.tv_confirm);
        deliver(second);
        // A forced download cannot be cancelled, unlike the optional one checked at the cancel
        // test.
        assertFalse(downloading(splash).isCancelable());
        // 1 of 2 bytes while still running gives 1 / 2 = 50%; the total changes from 0 to 2, so
        // download first waits 1.1 s.
        download(1, 2, null);
        until(() -> "正在下载 50%".equals(dialogText(R.id.tv_progress)));
        // As on a phone, public folders lie in external storage (FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // With installs from unknown sources refused, the app must first open the system settings
        // screen.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        // Marks the request successful, writes 2 bytes to its destination and broadcasts
        // completion.
        File apk = download(2, 2, true);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory("obvivo/icbc/apk"), "icbc-9.9.9.apk"), apk);
        // After the install step the app asks for System.exit(0); exits refuses it so the test can
        // go on.
        exits(() -> until(splash::isFinishing));
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(80, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // Returning RESULT_OK for request code 80 is what makes the app start the install intent.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        // The content URI can use the external root only because external storage was moved under
        // the public folders just above.
        assertEquals("content://com.obvivo.sddlgjj.fileProvider/external/obvivo/icbc/apk/icbc-9.9.9.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void notForcedDownloadCancelledReleasesItAndGoesOnToThePortal() throws Exception {
        // Starting a not-forced update leaves the download dialog cancellable, and cancelling it
        // stops the service and starts WebActivity.
        SplashActivity splash = start("N");
        ServiceController<DownLoadService> sc = service();
        click(R.id.tv_confirm);
        deliver(sc);
        DownLoadDialog shown = downloading(splash);
        assertTrue(shown.isCancelable());
        shown.getDialog().cancel();
        // getNextStoppedService gives null until the app stops the service, so until waits for
        // that.
        until(() -> shadowOf(app()).getNextStoppedService());
        assertEquals(WebActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        sc.destroy();
    }

    @Test
    public void laterGoesOnToThePortal() throws Exception {
        // Only the optional update shows tv_cancel, and pressing it goes straight to the portal
        // without downloading.
        start("N");
        click(R.id.tv_cancel);
        assertEquals(WebActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notForcedFailedDownloadOffersRetryOrCancel() throws Exception {
        SplashActivity splash = start("N");
        // Checks the content and the cancel label in one comparison.
        assertEquals("有新的版本，是否现在更新 暂不更新", dialogText(R.id.tv_content) + " " + dialogText(R.id.tv_cancel));
        ServiceController<DownLoadService> sc = service();
        click(R.id.tv_confirm);
        deliver(sc);
        download(0, 0, false);
        // After a failure the optional update offers a SelectDialog with a cancel choice, where
        // the forced one shows a MessageDialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog);
        assertEquals(FAILED + " 取消下载 重新下载", dialogText(R.id.tv_content) + " "
                + dialogText(R.id.tv_cancel) + " " + dialogText(R.id.tv_confirm));
        click(R.id.tv_cancel);
        assertEquals(WebActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        sc.destroy();
    }
}
