/*
 * Holds the server process while the launcher activity is built and drawn, so the first picture
 * catches the version check unanswered, then releases it. The test then runs the main looper every
 * 20 ms, for at most 30 seconds, until an activity start appears. It builds that activity from its
 * intent and draws it too. NATIVE graphics mode makes the draw calls render real pixels, and the
 * try block closes the server process however the test ends.
 */
package com.obvivo.sddlgjj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import fundcenter.FundCenterProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: starts the fund-centre server stand-in, then the app as Android does
 * (Robolectric has created BaseApp): the launcher activity, saved while its version check is
 * under way (target/start-screen.png), then the screen it opens once the server has answered
 * (target/start-next.png). Each picture is the screen with any dialog over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (FundCenterProcess server = FundCenterProcess.start()) {
            Context context = RuntimeEnvironment.getApplication();
            // The manifest's launcher entry decides which activity starts, so the test follows it
            // instead of naming a class.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            server.hold(true);
            Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            save(splash, "target/start-screen.png");
            server.hold(false);

            Intent next = null;
            // The sleep is the loop's update step, so real time passes between rounds for the
            // server to reply, and idle runs whatever the reply posted to the main thread. If 30
            // seconds pass with no start, next stays null.
            for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            save(Robolectric.buildActivity(activityClass(next), next).setup().get(), "target/start-next.png");
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void save(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // A dialog has its own window, so it is drawn separately, centred. A 800 × 400 dialog
            // on a 1080 × 1920 screen is drawn from (140, 760).
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shown; saved to " + file.getAbsolutePath());
    }
}
