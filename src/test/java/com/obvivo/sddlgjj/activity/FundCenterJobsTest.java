/*
 * Runs LoginActivity and SplashActivity against one FundCenterProcess that the whole class shares,
 * started before the first test and closed after the last. Server-made values such as captcha and
 * SMS codes come from lines the server writes. awaitLine waits for a line beginning with the given
 * text and returns the whole line. web waits for the WebActivity start that logins and start-up
 * end in. shown and busy read the dialogs, and open, fill and tap drive the login form.
 */
package com.obvivo.sddlgjj.activity;

import static android.os.Looper.getMainLooper;
import static com.obvivo.sddlgjj.activity.Play.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.mimefen.baseframework.widget.ProgressHud;
import com.mimefen.okhttp.util.HttpClientManager;
import com.obvivo.sddlgjj.R;
import com.obvivo.sddlgjj.base.BaseApp;
import fundcenter.FundCenterProcess;
import java.time.Duration;
import okhttp3.Dispatcher;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check, logins and their error paths, from the app's screens against the fund-centre stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FundCenterJobsTest {

    static final String ID = "370102199001011231", PHONE = "13800000000";
    static FundCenterProcess server;

    @BeforeClass
    public static void up() throws Exception {
        server = FundCenterProcess.start();
    }

    @AfterClass
    public static void down() throws Exception {
        server.close();
    }

    @Before
    public void reset() {
        BaseApp.Companion.getActivities().clear();
        BaseApp.Companion.setToast(null);
    }

    static Intent web() throws Exception {
        // until polls until the shadow application reports a started activity.
        Intent next = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The message dialog's text when it is the latest dialog and showing. */
    static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null means no message dialog: none has been shown, the latest is the progress dialog, or
        // it is no longer showing.
        return d == null || d instanceof ProgressHud || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
    }

    static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressHud && d.isShowing()) return true;
        return false;
    }

    static LoginActivity open(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(a, user, password);
        return a;
    }

    /**
     * The same two fields serve both modes. In SMS-code mode they take the phone number and the
     * code.
     */
    static void fill(Activity a, String user, String password) {
        ((TextView) a.findViewById(R.id.et_username)).setText(user);
        ((TextView) a.findViewById(R.id.et_password)).setText(password);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void startWithASavedSessionPassesItOnAndBindsThePushClient() throws Exception {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp_user", 0);
        // The push client id is stored before anything starts. The final assertion expects the
        // bind after the restored start-up to carry it.
        sp.edit().putString("sp_user_gt_push", "gt-7").commit();
        tap(open("370202198505052345", "Gjj@2024"), R.id.bt_login);
        web();
        server.awaitLine("BIND U10002"); // the first login's
        // The next start: BaseApp.onCreate restores the session from sp_user.
        BaseApp.Companion.setUserId(sp.getString("sp_user_useid", null));
        BaseApp.Companion.setToken(sp.getString("sp_user_token", null));
        // This start-up finds a user id and token and hands the saved login JSON to the web
        // screen. The server logs a 0000 reply to tools/tool017 before the bind with the push id.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(web().getStringExtra("loginJson").contains("secret-u10002"));
        server.awaitLine("REPLY tools/tool017 0000");
        assertEquals("BIND U10002 gt-7", server.awaitLine("BIND"));
    }

    @Test
    public void startWithTheServerDownStillOpensTheWebScreen() throws Exception {
        server.close();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertNull(web().getStringExtra("loginJson"));
        } finally {
            // server is static and used by the tests after this one, so a new process is started
            // however this test ends.
            server = FundCenterProcess.start();
        }
    }

    @Test
    public void passwordLoginNeedsTheCaptchaAfterWrongPasswords() throws Exception {
        LoginActivity a = open(ID, "wrong");
        // Rounds 0 to 2 give the wrong-password message with the captcha row hidden, and round 3
        // gives the captcha prompt and shows the row. busy is checked right after each tap, while
        // the request is still out.
        for (int i = 0; i < 4; i++) {
            tap(a, R.id.bt_login);
            assertTrue(busy());
            until(() -> !busy());
            assertEquals(i < 3 ? "身份证号或密码错误" : "请输入图形验证码", shown());
            assertEquals(i < 3 ? View.GONE : View.VISIBLE, a.findViewById(R.id.view_code1).getVisibility());
        }
        until(() -> ((ImageView) a.findViewById(R.id.iv_code)).getDrawable() != null);
        server.awaitLine("CAPTCHA " + ID);
        tap(a, R.id.tv_code);
        fill(a, PHONE, "");
        tap(a, R.id.tv_password); // the captcha comes again, for the ID number put back
        // The line holds "CAPTCHA", the ID and the code, so part 1 is checked and part 2 is typed
        // in.
        String[] captcha = server.awaitLine("CAPTCHA").split(" ");
        assertEquals(ID, captcha[1]);
        String code = captcha[2];
        fill(a, ID, "Test1234");
        tap(a, R.id.bt_login);
        assertEquals("请输入验证码", shown());
        ((TextView) a.findViewById(R.id.et_code)).setText(code);
        tap(a, R.id.bt_login);
        assertTrue(web().getStringExtra("loginJson").contains("U10001"));
        SharedPreferences sp = a.getSharedPreferences("sp_user", 0);
        // A successful login stores the user id and token in sp_user, and the stored token is the
        // one BaseApp reports.
        assertEquals("U10001", sp.getString("sp_user_useid", null));
        assertNotNull(BaseApp.getSavedToken());
        assertEquals(BaseApp.getSavedToken(), sp.getString("sp_user_token", null));
    }

    @Test
    public void smsCodeLoginValidatesSendsCountsDownAndLogsIn() throws Exception {
        LoginActivity a = open("", "");
        tap(a, R.id.tv_code);
        TextView timer = a.findViewById(R.id.timeTextView);
        for (String[] step : new String[][] {{"", "请输入手机号"}, {"1380000", "请输入正确的手机号"}}) {
            fill(a, step[0], "");
            timer.performClick();
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        fill(a, PHONE, "");
        timer.performClick();
        until(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String left = timer.getText().toString();
        // Two seconds of looper time move the countdown on, so the timer stays disabled and its
        // text changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(timer.isEnabled());
        assertNotEquals(left, timer.getText().toString());
        // The server logs "SMS", the number and the code sent. The code goes into the password
        // field.
        fill(a, PHONE, server.awaitLine("SMS " + PHONE).split(" ")[2]);
        tap(a, R.id.bt_login);
        assertTrue(web().getStringExtra("loginJson").contains("U10001"));
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        LoginActivity a = open("", "");
        String[][] steps = {{"", "身份证号不能为空"}, {ID, "密码不能为空"}, {"", "手机号不能为空"}, {PHONE, "请输入验证码"}};
        for (int i = 0; i < 4; i++) {
            // Steps 0 and 1 use password mode and steps 2 and 3 use SMS-code mode, switched to
            // before step 2. Each step leaves the second field empty.
            if (i == 2) tap(a, R.id.tv_code);
            fill(a, steps[i][0], "");
            tap(a, R.id.bt_login);
            assertEquals(steps[i][1], shown());
        }
        a.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted permission request
        assertEquals("请授权读取手机状态码", ShadowToast.getTextOfLatestToast());
        Dispatcher d = HttpClientManager.getInstance().getClient().dispatcher();
        // No call is running or queued in the shared client, so none of the refusals above made a
        // request.
        assertEquals(0, d.runningCallsCount() + d.queuedCallsCount());
    }

    @Test
    public void destroyedScreenCancelsItsRequestAndShowsNothing() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        fill(c.get(), "110101199003076666", "x");
        server.hold(true);
        try {
            tap(c.get(), R.id.bt_login);
            assertTrue(busy());
            c.pause().stop().destroy();
            Dispatcher d = HttpClientManager.getInstance().getClient().dispatcher();
            // The count falls to 0 once the destroyed screen's call ends. A further second of
            // looper time lets anything it posted run before the checks that no dialog is left.
            until(() -> d.runningCallsCount() == 0);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            server.hold(false);
        }
        assertFalse(busy());
        assertNull(shown());
    }
}
