/*
 * HttpClientManager calls parseResponse on OkHttp's callback thread. It then runs onSuccess or
 * onError, followed by onFinish, on the main thread with the caller's flag.
 */
package com.mimefen.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ResponseCallback<T> {

    public abstract T parseResponse(Response data) throws Exception;

    public abstract void onSuccess(T data, String flag);

    public abstract void onError(Call call, int statusCode, Exception error, String flag);

    public void onStart(Request request) {
    }

    public void onFinish() {
    }

}
