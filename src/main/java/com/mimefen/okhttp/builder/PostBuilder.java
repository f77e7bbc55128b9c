/*
 * Collects the URL, tag, headers and body text through chained setters. build then wraps them,
 * with the inherited params, retry and timeout, in a JsonRequest and returns its RequestCall.
 */
package com.mimefen.okhttp.builder;

import com.mimefen.okhttp.request.JsonRequest;
import com.mimefen.okhttp.request.RequestCall;
import com.mimefen.okhttp.util.LogUtils;

import java.util.LinkedHashMap;

import okhttp3.MediaType;

public class PostBuilder extends RequestBuilder {

    private String content;
    private MediaType    mediaType;

    @Override
    public RequestBuilder addHeader(String key, String value) {

        return putHeader(key, value);

    }

    public PostBuilder setContent(String content) {

        this.content = content;

        return this;

    }

    public RequestCall build() {

        // LogUtils.logDebug has an empty body, so this produces no output.
        LogUtils.logDebug("POST请求报文", url + ":" + content);

        return new JsonRequest(url, tag, params, headers, content, mediaType, retry, timeout).buildCall();

    }

    public PostBuilder setTag(Object tag) {

        this.tag = tag;

        return this;

    }

    public PostBuilder setUrl(String url) {

        this.url = url;

        return this;

    }

    public PostBuilder putHeader(String key, String val) {

        // The header map is made on first use. LinkedHashMap keeps insertion order, and a repeated
        // key replaces the earlier value.
        if (headers == null) {

            headers = new LinkedHashMap<>();

        }

        headers.put(key, val);

        return this;

    }

}
