/*
 * Describes one HTTP request and turns it into an OkHttp Request. Subclasses supply the body and
 * the final method, while this class applies the URL, the tag and the params map, which it writes
 * as request headers. createRequest first builds the body and passes it through the wrap hook,
 * then fills the shared builder, then hands the builder to the subclass. buildCall wraps the
 * instance in a RequestCall that carries its retry flag and timeout.
 */
package com.mimefen.okhttp.request;

import java.util.Map;

import com.mimefen.okhttp.callback.ResponseCallback;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected boolean retryOnFailure;
    protected long timeout = 30000L;
    /**
     * There is one builder per instance, reused on each createRequest, so every later call
     * overwrites the URL, tag and headers.
     */
    protected Request.Builder requestBuilder = new Request.Builder();

    protected BaseRequest(String url, Object tag,
                          Map<String, String> headers, Map<String, String> params, boolean retryOnFailure, long timeout) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.params = params;
        this.retryOnFailure = retryOnFailure;
        this.timeout = timeout;
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(Request.Builder builder, RequestBody requestBody);

    public RequestCall buildCall() {
        return new RequestCall(this, retryOnFailure, timeout);
    }

    public Request createRequest(ResponseCallback callback) {
        RequestBody requestBody = wrapRequestBody(buildRequestBody(), callback);
        applyUrlAndTag();
        return buildRequest(requestBuilder, requestBody);
    }

    private void applyUrlAndTag() {
        requestBuilder.url(url).tag(tag);
        applyParams();
    }

    /**
     * Each non-null param becomes a header, and the builder's headers are replaced as a whole. A
     * null or empty map leaves them untouched. Names or values that OkHttp's Headers.Builder
     * rejects throw IllegalArgumentException.
     */
    protected void applyParams() {
        Headers.Builder builder = new Headers.Builder();
        if (params == null || params.isEmpty()) {
            return;
        }
        for (String key : params.keySet()) {
            if (params.get(key) != null) {
                builder.add(key, params.get(key));
            }
        }
        requestBuilder.headers(builder.build());
    }

    /**
     * Hook that returns the body unchanged. It runs before the URL and headers are applied and
     * receives the callback passed to createRequest.
     */
    protected RequestBody wrapRequestBody(RequestBody requestBody, final ResponseCallback callback) {
        return requestBody;
    }
}
