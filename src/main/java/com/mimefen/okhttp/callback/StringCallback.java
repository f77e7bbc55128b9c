package com.mimefen.okhttp.callback;

import okhttp3.y;

/**
 * Raw type, so the result is Object; onSuccess receives the String from parseBody.
 */
public abstract class StringCallback extends ResponseCallback {

    @Override
    public Object parseResponse(y response) throws Exception {

        return parseBody(response);

    }

    public String parseBody(y response) throws Exception {

        return response.e().d();

    }

}
