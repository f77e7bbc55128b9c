/*
 * Tests the portal and the other web screens through the JavaScript bridge, sharing one stub
 * server for the whole class. Each test opens the splash, which finds no newer version and starts
 * WebActivity; that intent is then replayed into a built activity. Play's helpers fake page
 * progress, page-finished events and calls from the page, and read back the last script the app
 * evaluated. The tests cover the userInfo, login, exit, permission, downLoad and image handlers,
 * back navigation with the double-press exit, and the register, message-list and fund screens.
 * reset clears static BaseApp state before each test, because that state outlives a single test.
 */
package com.obvivo.sddlgjj.activity;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static com.obvivo.sddlgjj.activity.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.View;
import android.widget.TextView;

import com.mimefen.baseframework.downLoad.DownLoadService;
import com.obvivo.sddlgjj.*;
import com.obvivo.sddlgjj.base.*;

import fundcenter.FundCenterProcess;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * BASE is the portal's address; FUND is the prefix for the register, message-list and fund
     * screens.
     */
    private static final String BASE = "https://www.housingfund.example/hpfm/", FUND = "https://www.fundcenter.example/hpfm/";
    private static FundCenterProcess server;
    /**
     * Kept so tests can check that the splash finishes.
     */
    private SplashActivity splash;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FundCenterProcess.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void reset() {
        BaseApp.Companion.getActivities().clear();
        // Clearing the toast and the user id keeps one test's login or toast out of the next.
        BaseApp.Companion.setToast(null);
        BaseApp.Companion.setUserId(null);
    }

    /** The app's start: the splash finds no newer version and opens the portal, whose page then loads. */
    private WebActivity open(boolean load) throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // until idles until the splash starts the portal; building WebActivity from that same
        // intent passes along any extras.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                until(() -> shadowOf(app()).getNextStartedActivity())).setup().get();
        // With load true the page finishes at its current url, so tests that don't need the
        // loading phase start from a loaded page.
        if (load) finished(web, null);
        return web;
    }

    private static <T extends Activity> T next(Class<T> c) {
        // Takes the next started activity, asserts its class and builds it from that intent.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void idle200() {
        // Advances the looper clock 200 ms, which runs delayed posts such as the reveal of the web
        // view's container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void portalRevealsAfterLoadClosesSplashAndLoginAndSendsUserInfoOnce() throws Exception {
        // The user id, token and saved client id and secret are the values the userInfo message
        // must carry.
        BaseApp.Companion.setUserId("u1");
        BaseApp.Companion.setToken("t1");
        app().getSharedPreferences("sp_user", 0).edit().putString("sp_user_client_id", "c1")
                .putString("sp_user_client_secret", "s1").commit();
        WebActivity web = open(false);
        View box = web.findViewById(R.id.mViewParent);
        assertEquals(BASE, bridge(web).getUrl());
        // At 40% progress the loading dialog shows the percentage.
        progress(web, 40);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertEquals("正在加载...40%", ((TextView) hud.findViewById(R.id.message)).getText().toString());
        finished(web, null);
        // userInfo goes out when the page first finishes, carrying c1, u1 and s1 in that order.
        assertTrue(sent(web).matches("userInfo \\{.*\"c1\".*\"u1\".*\"s1\".*"));
        String js = js(web);
        call(web, "login", null);
        LoginActivity login = next(LoginActivity.class);
        progress(web, 100);
        // No new script after the login call and 100% progress shows userInfo was sent only once.
        assertEquals(js, js(web));
        // The container stays INVISIBLE at 100% and is revealed only after the 200 ms delay.
        assertEquals(View.INVISIBLE, box.getVisibility());
        idle200();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(!hud.isShowing() && splash.isFinishing() && login.isFinishing());
    }

    @Test
    public void exitAndEachPermissionAnswer() throws Exception {
        WebActivity web = open(true);
        // The exit handler must clear every entry in sp_user and open the login screen.
        app().getSharedPreferences("sp_user", 0).edit().putString("sp_user_useid", "u1").commit();
        call(web, "exit", null);
        next(LoginActivity.class);
        assertTrue(app().getSharedPreferences("sp_user", 0).getAll().isEmpty());

        // READ_PHONE_STATE is already held, so it is answered at once; CAMERA is requested first,
        // with request code 1.
        String held = "{\"permission\":\"" + READ_PHONE_STATE + "\"}", camera = "{\"permission\":\"" + CAMERA + "\"}";
        call(web, "permission", held);
        assertEquals("permissionY " + held, sent(web));
        call(web, "permission", camera);
        assertEquals(1, shadowOf(web).getLastRequestedPermission().requestCode);
        web.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        assertEquals("permissionY " + camera, sent(web));
        web.onRequestPermissionsResult(1, new String[0], new int[0]); // interrupted: no answer counts as no
        assertEquals("permissionN " + camera, sent(web));
    }

    @Test
    public void downLoadAsksStorageToastsPercentAndSavesUnderTheLastSegment() throws Exception {
        WebActivity web = open(true);
        hold(WRITE_EXTERNAL_STORAGE, false);
        // In the JSON the fileName is docs\2024/report.pdf; the app saves it under the last
        // segment, report.pdf.
        call(web, "downLoad", "{\"fileName\":\"docs\\\\2024/report.pdf\",\"url\":\"https://www.housingfund.example/f\"}");
        // downLoad asks for storage with request code 2.
        assertEquals(2, shadowOf(web).getLastRequestedPermission().requestCode);
        hold(WRITE_EXTERNAL_STORAGE, true);
        ServiceController<DownLoadService> sc = service();
        web.onRequestPermissionsResult(2, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        deliver(sc);
        // 512 of 2048 bytes gives 512 / 2048 = 25.00% in the toast.
        download(512, 2048, null);
        until(() -> "25.00%".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory("appvendor/partner/download"), "report.pdf"),
                download(2048, 2048, true));
        until(() -> "文件已保存至：SD卡/appvendor/partner/download".equals(dialogText(R.id.tv_content)));
        sc.destroy();
    }

    @Test
    public void imageAsksStorageAndSavesThePicture() throws Exception {
        WebActivity web = open(true);
        // An 8 × 6 PNG in the cache folder, reached through a file url, is the picture the image
        // handler copies.
        File png = new File(app().getCacheDir(), "pic.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        String data = "{\"fileName\":\"a\\\\b/pic.png\",\"url\":\"file://" + png.getPath() + "\"}";
        hold(WRITE_EXTERNAL_STORAGE, false);
        call(web, "image", data);
        assertEquals(3, shadowOf(web).getLastRequestedPermission().requestCode);
        // image asks with request code 3, and a denial shows the dialog asking for storage access.
        web.onRequestPermissionsResult(3, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
        assertEquals("请授权读写SD卡", dialogText(R.id.tv_content));
        hold(WRITE_EXTERNAL_STORAGE, true);
        // With the permission held, the second call saves the picture without asking.
        call(web, "image", data);
        until(() -> "图片已保存至：SD卡/appvendor/partner/image文件夹下".equals(dialogText(R.id.tv_content)));
        // A non-empty file shows the bytes were really copied.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory("appvendor/partner/image"), "pic.png").length() > 0);
    }

    @Test
    public void backWalksHistoryAndAtAHomePageASecondPressWithin2sExits() throws Exception {
        WebActivity web = open(false);
        // BASE is pushed, then the page finishes at #/xxlb, so back returns to BASE.
        page(web).pushEntryToHistory(BASE);
        finished(web, BASE + "#/xxlb");
        web.onBackPressed();
        assertEquals(BASE, bridge(web).getUrl());
        // Each home page answers a first back press with the toast. After #/loanMessage the 2001
        // ms sleep puts the #/about press outside the 2 s window, so it shows the toast again;
        // after #/about no sleep, so the press at BASE falls inside the window and exits.
        for (String home : new String[]{BASE + "#/loanMessage", BASE + "#/about"}) {
            finished(web, home);
            int shown = ShadowToast.shownToastCount();
            web.onBackPressed();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            Thread.sleep(home.endsWith("about") ? 0 : 2001); // the app reads the real clock
        }
        finished(web, BASE);
        exits(web::onBackPressed);
        // Exiting finishes both the splash and the portal.
        assertTrue(splash.isFinishing() && web.isFinishing());
    }

    @Test
    public void backWithoutHistoryClosesSplashAndLoginAndExitsWhenNothingElseIsLeft() throws Exception {
        // With no history, back closes the splash, login and portal but leaves other screens.
        WebActivity web = open(true);
        call(web, "login", null);
        LoginActivity login = next(LoginActivity.class);
        finished(web, BASE + "#/xxlb");
        Activity other = Robolectric.buildActivity(GTMsgListActivity.class).setup().get();
        web.onBackPressed();
        assertTrue(splash.isFinishing() && login.isFinishing() && web.isFinishing() && !other.isFinishing());
        // With the last other screen gone from the list, the next back press asks for exit.
        BaseApp.Companion.getActivities().remove(other);
        exits(web::onBackPressed);
    }

    @Test
    public void registerMessageListAndFundTabScreens() throws Exception {
        WebActivity web = open(true);
        call(web, "login", null);
        LoginActivity login = next(LoginActivity.class);
        // Both the register and the forgot links open RegisterWebActivity.
        int[] links = {R.id.tv_register, R.id.tv_forget};
        for (int i = 0; i < 2; i++) {
            login.findViewById(links[i]).performClick();
            RegisterWebActivity register = next(RegisterWebActivity.class);
            assertEquals(FUND + "register", bridge(register).getUrl());
            finished(register, null);
            // The message sent on load ends in 003 for the register link and in 007 for the forgot
            // link.
            assertEquals("register register00" + (i == 0 ? 3 : 7), sent(register));
            String js = js(register);
            // A second page-finished event sends nothing new.
            finished(register, null);
            assertEquals(js, js(register));
            // The login handler on a register page finishes it.
            call(register, "login", null);
            assertTrue(register.isFinishing());
        }

        GTMsgListActivity list = Robolectric.buildActivity(GTMsgListActivity.class,
                new Intent(app(), GTMsgListActivity.class).putExtra("url", "xxlb")).setup().get();
        assertEquals(FUND + "xxlb", bridge(list).getUrl());
        call(list, "finish", null);
        assertTrue(list.isFinishing());

        // bt_info opens the fund screen at FUND, and its container shows after the 200 ms delay.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.bt_info).performClick();
        BaseWebActivity fund = next(BaseWebActivity.class);
        assertEquals(FUND, bridge(fund).getUrl());
        finished(fund, null);
        idle200();
        assertEquals(View.VISIBLE, fund.findViewById(R.id.mViewParent).getVisibility());
    }
}
