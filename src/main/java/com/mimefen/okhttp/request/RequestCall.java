/*
 * Turns a BaseRequest into an OkHttp Call with per-request timeouts and a retry setting, then
 * starts it. The chained timeout setters must run before buildCall or enqueue, since buildCall
 * reads them once. enqueue builds the call, signals onStart with the built request, and passes
 * itself to HttpClientManager.
 */
package com.mimefen.okhttp.request;

import java.util.concurrent.TimeUnit;

import com.mimefen.okhttp.callback.ResponseCallback;
import com.mimefen.okhttp.util.HttpClientManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestCall {
    protected Request request;
    protected Call call;

    protected long connectTimeout;
    protected long readTimeout;
    protected long writeTimeout;
    protected boolean retryOnFailure;
    protected BaseRequest baseRequest;
    protected OkHttpClient client;

    /**
     * All three timeouts start from the single value the request carries.
     */
    public RequestCall(BaseRequest baseRequest, boolean retryOnFailure, long timeout) {
        connectTimeout(timeout);
        readTimeout(timeout);
        writeTimeout(timeout);
        this.baseRequest = baseRequest;
        this.retryOnFailure = retryOnFailure;
    }

    public RequestCall connectTimeout(long timeout) {
        connectTimeout = timeout;
        return this;
    }

    public RequestCall readTimeout(long timeout) {
        readTimeout = timeout;
        return this;
    }

    public RequestCall writeTimeout(long timeout) {
        writeTimeout = timeout;
        return this;
    }

    public Call buildCall(ResponseCallback callback) {
        request = createRequest(callback);
        // If any timeout is above zero, a client derived from the shared one gets the settings,
        // and zero or negative values fall back to 30000 ms. For example, readTimeout(10000) with
        // the others at 0 gives connect 30000, read 10000 and write 30000. If none is positive,
        // the shared client is used as is, so retryOnFailure is not applied.
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            connectTimeout = connectTimeout > 0 ? connectTimeout : 30000L;
            readTimeout = readTimeout > 0 ? readTimeout : 30000L;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 30000L;

            client = HttpClientManager.getInstance().getClient()
                    .newBuilder()
                    .retryOnConnectionFailure(retryOnFailure)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build();
            call = client.newCall(request);
        } else {
            call = HttpClientManager.getInstance().getClient().newCall(request);
        }
        return call;
    }

    protected Request createRequest(ResponseCallback callback) {
        return baseRequest.createRequest(callback);
    }

    public void enqueue(ResponseCallback callback, String flag) {
        // Runs first so that request and call are set before onStart and before the manager reads
        // this object.
        buildCall(callback);

        if (callback != null) {
            callback.onStart(request);
        }
        HttpClientManager.getInstance().enqueue(this, callback, flag);
    }

    public Call getCall() {
        return call;
    }
}
