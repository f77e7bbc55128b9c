/*
 * Holds request state shared by builders: URL, tag, headers, params, retry (default true) and
 * timeout (default 30 * 1000L = 30000).
 */
package com.mimefen.okhttp.builder;

import java.util.Map;

public abstract class RequestBuilder {

    protected String              url;
    protected Object              tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected boolean             retry   = true;
    protected long                timeout = 30 * 1000L;

    public abstract RequestBuilder addHeader(String key, String value);
}
