/*
 * Sends a string as the body of a POST request, typed with the given media type or, when that is
 * null, as JSON in UTF-8; everything else comes from BaseRequest.
 */
package com.mimefen.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class JsonRequest extends BaseRequest {

    /**
     * Shared by all instances and used only when the constructor gets a null media type.
     */
    private static MediaType defaultMediaType = MediaType.get("application/json;charset=utf-8");
    private MediaType mediaType = null;

    private String content;

    public JsonRequest(String url, Object tag,
                       Map<String, String> headers, Map<String, String> params, String content, MediaType mediaType, boolean retryOnFailure, long timeout) {
        super(url, tag, headers, params, retryOnFailure, timeout);
        this.content = content;
        this.mediaType = mediaType;

        if (this.mediaType == null) {
            this.mediaType = defaultMediaType;
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(mediaType, content);
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        return builder.post(requestBody).build();
    }

    @Override
    public String toString() {
        // BaseRequest defines no toString, so this starts with Object's class name and hash, then
        // appends the body text.
        return super.toString() + ", requestBody{" +
                "content=" + content + "} ";
    }
}
