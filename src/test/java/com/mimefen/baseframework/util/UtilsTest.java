/*
 * Checks that MoneyUtils.formatMoney keeps two decimals with half-up rounding, so 12.345 becomes
 * 12.35 and 5 becomes 5.00, while null or non-numeric text gives 0.00.
 */
package com.mimefen.baseframework.util;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
