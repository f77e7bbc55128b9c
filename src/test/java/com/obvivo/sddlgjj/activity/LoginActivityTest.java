/*
 * Checks that LoginActivity's password and SMS-code modes share the username and password fields
 * yet each keep their own values across switches. Password mode is active at start, with the
 * ID-number label and with the timer and code field hidden. The code tab changes the label to
 * phone number, shows the timer and starts with its own empty username.
 */
package com.obvivo.sddlgjj.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivo.sddlgjj.R;
import com.obvivo.sddlgjj.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void modeSwitchKeepsEachModesFields() {
        // The activity list is static in BaseApp's companion object, so earlier tests' activities
        // could otherwise remain in it.
        BaseApp.Companion.getActivities().clear();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = activity.findViewById(R.id.et_username);
        EditText password = activity.findViewById(R.id.et_password);
        View password_tab = activity.findViewById(R.id.tv_password);
        View code_tab = activity.findViewById(R.id.tv_code);

        assertTrue(password_tab.isSelected());
        assertEquals("身份证号", ((TextView) activity.findViewById(R.id.tv_idcard)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.timeTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.et_code).getVisibility());
        username.setText("370102199001011231");
        password.setText("Test1234");

        code_tab.performClick();
        assertTrue(code_tab.isSelected());
        assertEquals("手机号", ((TextView) activity.findViewById(R.id.tv_idcard)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeTextView).getVisibility());
        assertEquals("", username.getText().toString());
        username.setText("13800000000");
        password.setText("123456");
        // Pressing the tab already shown keeps the typed values, so only a real switch stores and
        // restores them.
        code_tab.performClick();
        assertEquals("13800000000", username.getText().toString());

        // Each switch brings back the pair last typed in that mode, first the ID number and
        // password, then the phone number and code.
        password_tab.performClick();
        assertEquals("370102199001011231", username.getText().toString());
        assertEquals("Test1234", password.getText().toString());

        code_tab.performClick();
        assertEquals("13800000000", username.getText().toString());
        assertEquals("123456", password.getText().toString());
    }
}
