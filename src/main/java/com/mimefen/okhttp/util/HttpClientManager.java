package com.mimefen.okhttp.util;

import android.os.Handler;
import android.os.Looper;

import com.mimefen.okhttp.callback.ResponseCallback;
import com.mimefen.okhttp.cookie.MemoryCookieJar;
import com.mimefen.okhttp.request.RequestCall;

import java.io.IOException;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * One shared client and one cookie jar serve every request.
 */
public class HttpClientManager {

    private static volatile HttpClientManager instance;
    private        OkHttpClient          client;
    private        Handler          mainHandler;

    private HttpClientManager() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.cookieJar(new MemoryCookieJar());

        // 初始化主线程
        mainHandler = new Handler(Looper.getMainLooper());

        client = builder.build();
    }

    /**
     * @return 单例
     */
    public static HttpClientManager getInstance() {

        // First check skips locking once built; second check stops two threads that both saw null
        // from building two instances.
        if (instance == null) {

            synchronized (HttpClientManager.class) {

                if (instance == null) {

                    instance = new HttpClientManager();

                }

            }

        }

        return instance;

    }

    /**
     * @return client
     */
    public OkHttpClient getClient() {

        return client;

    }

    /**
     * 异步请求，添加请求对象到调度器，服务端异步通知回调
     *
     * @param call     请求对象
     * @param callback 结果回调
     */
    public void enqueue(RequestCall call, final ResponseCallback callback, final String flag) {

        // Without a callback the request is never sent.
        if (callback == null) {

            return;

        }

        //进行网络请求
        call.getCall().enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // Failures without a response reach onError with statusCode -1.
                deliverError(call, -1, e, callback, flag);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Values 400 to 599 from code() skip parseResponse and reach onError with the body
                // text as the exception message.
                if (response.code() >= 400 && response.code() <= 599) {

                    try {

                        deliverError(call, response.code(), new RuntimeException(response.body().string()), callback, flag);

                    } catch (IOException e) {

                        // If reading that body fails, the read's exception goes to onError.
                        deliverError(call, response.code(), e, callback, flag);

                    }

                    return;

                }

                try {

                    Object obj = callback.parseResponse(response);

                    deliverSuccess(obj, callback, flag);

                } catch (Exception e) {

                    // A parse exception carries the value from code(), which can be below 400.
                    deliverError(call, response.code(), e, callback, flag);

                }

            }

        });

    }

    public void deliverError(final Call call, final int statusCode, final Exception e, final ResponseCallback callback, final String flag) {

        if (callback == null) {

            return;

        }

        // 在主线程回调
        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                // onFinish always follows onError, both on the main thread.
                callback.onError(call, statusCode, e, flag);

                callback.onFinish();

            }

        });

    }

    public void deliverSuccess(final Object obj, final ResponseCallback callback, final String flag) {

        if (callback == null) {

            return;

        }

        // 在主线程回调
        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                // onFinish always follows onSuccess, both on the main thread.
                callback.onSuccess(obj, flag);

                callback.onFinish();

            }

        });

    }

    /**
     * 取消请求，tag为null时取消全部请求
     *
     * @param tag tag of call
     */
    public void cancel(Object tag) {

        // A null tag cancels everything through client.dispatcher().cancelAll().
        if (tag == null) {

            client.dispatcher().cancelAll();

            return;

        }

        // Both lists from client.dispatcher(), queuedCalls() and runningCalls(), are searched; a
        // call matches when the tag equals call.request().tag().
        for (Call call : client.dispatcher().queuedCalls()) {

            if (tag.equals(call.request().tag())) {

                call.cancel();

            }

        }

        for (Call call : client.dispatcher().runningCalls()) {

            if (tag.equals(call.request().tag())) {

                call.cancel();

            }

        }

    }

}
