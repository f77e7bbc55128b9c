package com.obvivo.sddlgjj;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mimefen.baseframework.widget.MessageDialog;
import com.mimefen.baseframework.widget.ProgressHud;
import com.mimefen.baseframework.widget.SelectDialog;
import com.mimefen.pictureselector.base.PictureSelector;
import com.obvivo.sddlgjj.activity.LoginActivity;
import com.obvivo.sddlgjj.activity.SplashActivity;
import com.obvivo.sddlgjj.base.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        BaseApp.Companion.getActivities().clear();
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
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressHud) hud = (ProgressHud) dialog;
        }
        assertNotNull(hud);
        assertEquals("正在检查版本...", ((TextView) hud.findViewById(com.mimefen.baseframework.R.id.message)).getText().toString());
    }

    @Test
    public void dialogsAndProgressAreReusedNotStacked() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();

        activity.showDialog("first", null);
        activity.onError("-1", "second", null, "register/register004");
        activity.showMessage("ask", (dialog, cancel, ok, title) -> { });
        activity.showMessage("ask again", (dialog, cancel, ok, title) -> { });
        activity.showProgress(true, "a");
        activity.showProgress(true, "b");

        List<Class<?>> kinds = new ArrayList<>();
        Set<Dialog> shown = Collections.newSetFromMap(new IdentityHashMap<>());
        shown.addAll(ShadowDialog.getShownDialogs());
        for (Dialog dialog : shown) kinds.add(dialog.getClass());
        assertEquals(1, count(kinds, MessageDialog.class));
        assertEquals(1, count(kinds, SelectDialog.class));
        assertEquals(1, count(kinds, ProgressHud.class));
        MessageDialog message = (MessageDialog) find(MessageDialog.class);
        assertEquals("second", ((TextView) message.findViewById(com.mimefen.baseframework.R.id.tv_content)).getText().toString());
        ProgressHud hud = (ProgressHud) find(ProgressHud.class);
        assertEquals("b", ((TextView) hud.findViewById(com.mimefen.baseframework.R.id.message)).getText().toString());

        activity.showProgress(false, null);
        assertFalse(hud.isShowing());
        activity.showProgress(true, null);
        assertSame(hud, find(ProgressHud.class));
        assertTrue(hud.isShowing());

        controller.pause().stop().destroy();
        assertFalse(BaseApp.Companion.getActivities().contains(activity));
    }

    private static int count(List<Class<?>> kinds, Class<?> kind) {
        int n = 0;
        for (Class<?> k : kinds) if (k == kind) n++;
        return n;
    }

    private static Dialog find(Class<?> kind) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.getClass() == kind) return dialog;
        return null;
    }
}
