/*
 * Runs the Http post builder against a local JDK HttpServer and checks delivery, cookies, server
 * errors and cancelling by tag. The server echoes the method, body and Cookie header. It sets a
 * cookie on /login, answers 503 on /fail and holds /slow until the release latch opens. Each post
 * gets a Recorder whose callbacks must run on the main looper. await pumps that looper until
 * onFinish is recorded and expects exactly one result before it. stopServer opens the latch so a
 * held handler can return before the server stops.
 */
package com.mimefen.okhttp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mimefen.okhttp.callback.StringCallback;
import com.mimefen.okhttp.util.HttpClientManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTest {

    private HttpServer server;
    private String base;
    /**
     * Holds every /slow request; it is opened in the cancel test and again in stopServer, where a
     * second countDown has no further effect.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /** Records each reply; a reply off the main thread fails the test. */
    static class Recorder extends StringCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess(String data, String flag) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add("ok " + flag + " " + data);
        }

        @Override
        public void onError(Call call, int code, Exception e, String flag) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add("error " + flag + " " + code + " " + e.getMessage());
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    /** Echoes method, body and cookie; /login?v sets the cookie sid=v, /fail is 503, /slow waits. */
    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The whole body is read before replying, so the echo shows all of the JSON sent.
        for (int b; (b = ex.getRequestBody().read()) != -1; ) body.write(b);
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String reply = ex.getRequestMethod() + " " + body + " cookie=" + ex.getRequestHeaders().getFirst("Cookie");
        // The query string becomes the cookie value, so /login?abc sets sid=abc.
        if (path.equals("/login")) ex.getResponseHeaders().add("Set-Cookie", "sid=" + ex.getRequestURI().getQuery() + "; Path=/");
        if (path.equals("/fail")) {
            status = 503;
            reply = "busy";
        }
        if (path.equals("/slow")) {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        }
        byte[] bytes = reply.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Recorder post(String url, String tag, String flag) {
        Recorder recorder = new Recorder();
        Http.post().setTag(tag).setUrl(url).setContent("{\"a\":1}").build().enqueue(recorder, flag);
        return recorder;
    }

    private String await(Recorder recorder) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Callbacks posted to the main looper run only when it is idled here; after 30 seconds the
        // loop gives up and the assert below reports the failure.
        while (!recorder.events.contains("finish") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Two events mean one result followed by finish, and the result is returned for the caller
        // to compare.
        assertEquals(2, recorder.events.size());
        return recorder.events.get(0);
    }

    @Test
    public void postIsDeliveredOnMainThreadAndCookiesGoBack() throws Exception {
        assertEquals("ok login POST {\"a\":1} cookie=null", await(post(base + "/login?abc", "t", "login")));
        // This request carries the cookie the login reply set, so the client keeps cookies between
        // calls.
        assertEquals("ok next POST {\"a\":1} cookie=sid=abc", await(post(base + "/next", "t", "next")));
        await(post(base + "/login?def", "t", "login")); // a new value replaces the old one
        assertEquals("ok next POST {\"a\":1} cookie=sid=def", await(post(base + "/next", "t", "next")));
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        assertEquals("error f 503 busy", await(post(base + "/fail", "t", "f")));
    }

    @Test
    public void cancelByTagEndsOnlyThatCall() throws Exception {
        Recorder slow = post(base + "/slow", "slowTag", "s");
        Recorder other = post(base + "/slow", "otherTag", "o");
        // Both calls are held by the server, so slowTag is cancelled while still in flight.
        HttpClientManager.getInstance().cancel("slowTag");
        // OkHttp reports a cancelled call as "Canceled" or, once its socket is open, "Socket closed".
        String cancelled = await(slow);
        assertTrue(cancelled, cancelled.matches("error s -1 (Canceled|Socket closed)"));
        // The latch opens only after the cancel is seen, so the other call ending with ok shows it
        // was not cancelled too.
        release.countDown();
        assertTrue(await(other).startsWith("ok o POST"));
    }
}
