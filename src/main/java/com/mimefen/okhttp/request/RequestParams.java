/*
 * A HashMap from parameter names to arbitrary values, optionally seeded with one entry.
 */
package com.mimefen.okhttp.request;

import java.util.HashMap;

public class RequestParams extends HashMap<String, Object> {

    public RequestParams(String key, Object val) {
        put(key, val);
    }

    public RequestParams() {
    }
}
