/*
 * Stand-in for the JS bridge com.github.lzyzsd.jsbridge (BridgeWebView): a web view over the X5
 * com.tencent.smtt.sdk.WebView that tells its d callback about page start, finish and progress,
 * keeps the handlers the app registers, dispatches the page's messages to them, and sends the
 * app's callHandler messages to the page, routing the page's answers back.
 *
 * Protocol (JSON, read and written with Gson):
 * - page -> app: the page calls window.AppBridgeNative.postMessage(json), which reaches
 *   receiveFromPage(json) on the main thread. json is either a call
 *   {"handlerName": ..., "data": ..., "callbackId": ...} (callbackId optional) or an answer to a
 *   callHandler message {"responseId": ..., "responseData": ...}.
 * - app -> page: evaluateJavascript("AppBridge.receiveFromNative(" + json + ");") where json is
 *   an answer {"responseId": <the page's callbackId>, "responseData": ...} or a call
 *   {"handlerName": ..., "data": ..., "callbackId": ...}.
 *
 * Under Robolectric the X5 view finds no X5 core and wraps a system android.webkit.WebView:
 * it is getView() (also child 0 of this FrameLayout). Robolectric runs no page, so a test plays it:
 * - page finished / progress: the X5 clients set here reach the system view through X5's adapters,
 *   so shadowOf((android.webkit.WebView) view.getView()).getWebViewClient().onPageFinished(sys, url)
 *   and .getWebChromeClient().onProgressChanged(sys, 100) come back to d.
 * - a page message: call receiveFromPage(json) on the main thread.
 * - what the bridge sent the page: shadowOf(sys).getLastLoadedUrl(), the "javascript:" URL above.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String NATIVE_OBJECT = "AppBridgeNative";
    private static final String PAGE_ENTRY = "AppBridge.receiveFromNative(";

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> pendingCallbacks = new HashMap<>();
    private long nextCallbackId;
    private d pageCallback;

    /** One bridge message, in either direction. Gson leaves unset fields out. */
    private static class Message {
        String handlerName;
        String data;
        String callbackId;
        String responseId;
        String responseData;
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pageCallback != null) {
                    pageCallback.a(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageCallback != null) {
                    pageCallback.a(view, url);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (pageCallback != null) {
                    pageCallback.a(view, progress);
                }
            }
        });
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(final String json) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiveFromPage(json);
                    }
                });
            }
        }, NATIVE_OBJECT);
    }

    public void setBridgeWebViewCallback(d callback) {
        pageCallback = callback;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; its answer goes to function. */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        Message message = new Message();
        message.handlerName = handlerName;
        message.data = data;
        if (function != null) {
            message.callbackId = "native_" + (++nextCallbackId);
            pendingCallbacks.put(message.callbackId, function);
        }
        sendToPage(message);
    }

    /**
     * The bridge's entry for the page's messages (see the protocol above); runs on the main
     * thread. A message for no registered handler, or an answer nobody waits for, is dropped.
     */
    public void receiveFromPage(String messageJson) {
        final Message message = gson.fromJson(messageJson, Message.class);
        if (message == null) {
            return;
        }
        if (message.responseId != null) {
            CallBackFunction function = pendingCallbacks.remove(message.responseId);
            if (function != null) {
                function.onCallBack(message.responseData);
            }
            return;
        }
        BridgeHandler handler = handlers.get(message.handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(message.data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (message.callbackId == null) {
                    return;
                }
                Message answer = new Message();
                answer.responseId = message.callbackId;
                answer.responseData = data;
                sendToPage(answer);
            }
        });
    }

    // evaluateJavascript rather than loadUrl("javascript:..."): the page's URL stays as it was
    // (Robolectric's web view would otherwise report the script as getUrl()).
    private void sendToPage(Message message) {
        evaluateJavascript(PAGE_ENTRY + gson.toJson(message) + ");", null);
    }

    /** Teardown: forgets handlers, pending answers and the page callback, then destroys the view. */
    public void k() {
        handlers.clear();
        pendingCallbacks.clear();
        pageCallback = null;
        removeJavascriptInterface(NATIVE_OBJECT);
        destroy();
    }
}
