/*
 * Checks the push receiver. Starting the splash makes the push SDK start GTReceiveService with a
 * client id, which is stored in sp_user and sent to the stub as a BIND line after login and again
 * on a later MainActivity start. Each transmitted message becomes a notification with its own id,
 * in one channel and group, whose tap opens the message list; the defaults and the cold-start back
 * stack are checked too. runPushIntents drains the started-service queue and runs each intent
 * meant for the receiver in a new service.
 */
package com.obvivo.sddlgjj.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obvivo.sddlgjj.MainActivity;
import com.obvivo.sddlgjj.activity.GTMsgListActivity;
import com.obvivo.sddlgjj.activity.LoginActivity;
import com.obvivo.sddlgjj.activity.SplashActivity;
import com.obvivo.sddlgjj.base.BaseApp;
import com.obvivo.sddlgjj.presenter.LoginPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fundcenter.FundCenterProcess;

@RunWith(RobolectricTestRunner.class)
public class GTReceiveServiceTest {

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        BaseApp.Companion.getActivities().clear();
    }

    /** Runs what PushManager sent to GTReceiveService, as Android would. */
    private GTReceiveService runPushIntents() {
        GTReceiveService service = null;
        // Drains the whole queue: intents for other components are dropped, and only the service
        // built from the last matching intent is returned.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (GTReceiveService.class.getName().equals(i.getComponent().getClassName())) {
                service = Robolectric.buildService(GTReceiveService.class, i).create().startCommand(0, 1).get();
            }
        }
        // No matching intent means no client id was handed over.
        assertNotNull("no client id handed over", service);
        return service;
    }

    private static GTTransmitMessage message(String payload) {
        // A null payload gives a message with null bytes, which is the no-payload case.
        return new GTTransmitMessage(payload == null ? null : payload.getBytes(UTF_8));
    }

    @Test
    public void clientIdIsStoredOnStartAndBoundOnceLoggedIn() throws Exception {
        // try-with-resources closes the stub even when an assertion fails.
        try (FundCenterProcess server = FundCenterProcess.start()) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            runPushIntents();
            String id = app.getSharedPreferences("sp_user", 0).getString("sp_user_gt_push", null);
            assertNotNull(id);

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            new LoginPresenter(login).login("370102199001011231", "Test1234", "01", null);
            // Polls for the saved token with a 30 s nanoTime deadline, idling the looper so
            // replies posted to the main thread get handled.
            long end = System.nanoTime() + 30_000_000_000L;
            while (BaseApp.getSavedToken() == null) {
                assertTrue("no token", System.nanoTime() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // awaitLine waits for the stub's next BIND line; U10001 is the user the stub logs in.
            assertEquals("first login binds", "BIND U10001 " + id, server.awaitLine("BIND"));

            // Starting MainActivity makes the push SDK start the receiver again, and the binding
            // is repeated.
            Robolectric.buildActivity(MainActivity.class).setup();
            runPushIntents();
            assertEquals("BIND U10001 " + id, server.awaitLine("BIND"));
        }
    }

    @Test
    public void messageBecomesNotificationOpeningMessageList() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        GTReceiveService service = runPushIntents();
        String json = "{\"title\":\"缴存提醒\",\"content\":\"本月已缴存\"}";
        // Two identical messages with start ids 2 and 3.
        service.onStartCommand(GTIntentService.transmitIntent(app, GTReceiveService.class, message(json)), 0, 2);
        service.onStartCommand(GTIntentService.transmitIntent(app, GTReceiveService.class, message(json)), 0, 3);

        // The same content still gives two notifications, with ids starting at 1.
        assertEquals("each message has its own id", 2, shadowOf(manager).size());
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("缴存提醒", shadowOf(n).getContentTitle().toString());
        assertEquals("本月已缴存", shadowOf(n).getContentText().toString());
        assertEquals("channel_0001", n.getChannelId());
        assertEquals("group_0001", manager.getNotificationChannel("channel_0001").getGroup());

        // The tap intent opens the message list with url set to xxlb.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GTMsgListActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("xxlb", tap.getStringExtra("url"));
    }

    /** No screen alive: MainActivity below GTMsgListActivity; missing fields and non-JSON give the defaults. */
    @Test
    public void defaultsColdStartStackAndNoPayload() {
        // Built without any activity, so no screen is alive.
        GTReceiveService service = Robolectric.buildService(GTReceiveService.class).create().get();
        String[] payloads = {"{\"title\":\"标题\"}", "{\"content\":\"内容\"}", "not json", null};
        for (String p : payloads) {
            service.onStartCommand(GTIntentService.transmitIntent(app, GTReceiveService.class, message(p)), 0, 1);
        }
        // Four payloads give three notifications, because the null one is dropped.
        assertEquals("no payload shows nothing", 3, shadowOf(manager).size());
        // A missing content gets the default text, a missing title gets the default title, and
        // non-JSON gets both.
        String[][] expected = {{"标题", "您收到一条消息"}, {"示例应用", "内容"}, {"示例应用", "您收到一条消息"}};
        for (int id = 1; id <= 3; id++) {
            Notification n = shadowOf(manager).getNotification(id);
            assertEquals(expected[id - 1][0], shadowOf(n).getContentTitle().toString());
            assertEquals(expected[id - 1][1], shadowOf(n).getContentText().toString());
        }

        // On a cold start the tap rebuilds a two-screen stack, with MainActivity under a message
        // list that has no url extra.
        Intent[] stack = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(GTMsgListActivity.class.getName(), stack[1].getComponent().getClassName());
        assertNull(stack[1].getStringExtra("url"));
    }
}
