package com.mimefen.baseframework.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void formatMoneyKeepsTwoDecimalsRoundingHalfUp() {
        assertEquals("12.35", MoneyUtils.formatMoney("12.345"));
        assertEquals("5.00", MoneyUtils.formatMoney("5"));
        assertEquals("0.00", MoneyUtils.formatMoney(null));
        assertEquals("0.00", MoneyUtils.formatMoney("abc"));
    }

    @Test
    public void emptyChecks() {
        assertTrue(CommonUtils.isListEmpty(null));
        assertFalse(CommonUtils.isListEmpty(Arrays.asList("a")));
        assertTrue(CommonUtils.isStringEmpty(null));
        assertTrue(CommonUtils.isStringEmpty("  "));
        assertFalse(CommonUtils.isStringEmpty(" a "));
    }

    @Test
    public void checkPermissionRequestsOnlyWhenMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The manifest asks for READ_PHONE_STATE, so the package holds it; CAMERA it does not.
        assertTrue(CommonUtils.checkPermission2(activity, Manifest.permission.READ_PHONE_STATE, 1));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(CommonUtils.checkPermission2(activity, Manifest.permission.CAMERA, 7));
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
