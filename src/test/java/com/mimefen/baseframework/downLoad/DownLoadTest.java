/*
 * Exercises DownLoadHelper's install flow and DownLoadDialog's progress text under Robolectric.
 * The install test expects false for a missing file. When installs are allowed, it expects an
 * activity start whose data is the FileProvider content uri. When they are refused it expects
 * false, and after a cancelled result nothing starts. The dialog test shows the dialog from a
 * FragmentActivity, reads its percentage text and checks that cancelling reaches the cancel
 * listener.
 */
package com.mimefen.baseframework.downLoad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mimefen.baseframework.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownLoadTest {

    /** FileProvider keeps its roots per authority for the whole run, so one test uses it. */
    private File apk() throws Exception {
        // Each call gives the same path, and createNewFile leaves an existing file alone, so the
        // helper can be called repeatedly.
        File file = new File(Environment.getExternalStorageDirectory(), "app.apk");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void installAndHandleInstallResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        DownLoadHelper helper = DownLoadHelper.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        String uri = "content://com.obvivo.sddlgjj.fileProvider/external/app.apk";

        assertFalse(helper.install(activity, new File(apk().getParent(), "none.apk").getPath()));
        assertTrue(helper.install(activity, apk().getPath()));
        assertEquals(uri, shadowOf(app).getNextStartedActivity().getData().toString());

        // Not allowed: the unknown-sources screen opens; cancelled there, nothing installs.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertFalse(helper.install(activity, apk().getPath()));
        // The queue is cleared first so the null check below sees only what handleInstallResult
        // itself starts.
        shadowOf(app).clearNextStartedActivities();
        helper.handleInstallResult(80, Activity.RESULT_CANCELED, activity);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadDialogShowsShareDoneAndFinish() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownLoadDialog dialog = new DownLoadDialog();
        AtomicBoolean cancelled = new AtomicBoolean();
        dialog.setCancelListener(d -> cancelled.set(true));
        // 1 of 4 must read 25%; the dialog is not shown yet, so the value has to be kept until its
        // view exists.
        dialog.setProgress(1, 4);
        dialog.show(activity.getSupportFragmentManager(), "DownLoadDialog");
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = dialog.getDialog().findViewById(R.id.tv_progress);
        assertEquals("正在下载 25%", text.getText().toString());

        dialog.setProgress(30, 40);
        assertEquals("正在下载 75%", text.getText().toString());
        // Negative values make the dialog show the finished text instead of a percentage.
        dialog.setProgress(-100, -100);
        assertEquals("下载完成", text.getText().toString());

        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.get());
    }
}
