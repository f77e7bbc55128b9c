package com.mimefen.okhttp.callback;

import okhttp3.e;
import okhttp3.w;
import okhttp3.y;

/**
 * HttpClientManager calls parseResponse off the main thread, then posts onSuccess or onError
 * followed by onFinish to the main thread.
 */
public abstract class ResponseCallback<T> {

    public abstract T parseResponse(y data) throws Exception;

    public abstract void onSuccess(T data, String requestFrom);

    public abstract void onError(e call, int statusCode, Exception error, String requestFrom);

    public void onStart(w request) {
    }

    public void onFinish() {
    }

}
