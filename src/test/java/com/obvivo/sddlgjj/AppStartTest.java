/*
 * Starts the app's launcher activity under Robolectric and checks what start-up leaves behind.
 * These are BaseApp as the application, a context for PictureSelector, the splash activity in
 * BaseApp's activity list, and a progress dialog with the version-check message.
 */
package com.obvivo.sddlgjj;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mimefen.baseframework.R;
import com.mimefen.baseframework.widget.ProgressHud;
import com.mimefen.pictureselector.base.PictureSelector;
import com.obvivo.sddlgjj.activity.SplashActivity;
import com.obvivo.sddlgjj.base.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // The activity list lives in BaseApp's companion object, so it is not reset with each
        // test's application and could still hold earlier tests' activities.
        BaseApp.Companion.getActivities().clear();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherStartsSplashWhichChecksTheVersion() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obvivo.sddlgjj");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
        assertNotNull(PictureSelector.context);
        assertTrue(BaseApp.Companion.getActivities().contains(splash));
        ProgressHud hud = null;
        // Several dialogs may have been shown, and the loop keeps the last ProgressHud among them
        // for the message check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressHud) hud = (ProgressHud) dialog;
        }
        assertEquals("正在检查版本...", text(hud, R.id.message));
    }
}
