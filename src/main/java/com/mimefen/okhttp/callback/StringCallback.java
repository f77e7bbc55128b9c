package com.mimefen.okhttp.callback;

import okhttp3.Response;

/**
 * Typed as String; onSuccess receives the String from parseBody.
 */
public abstract class StringCallback extends ResponseCallback<String> {

    @Override
    public String parseResponse(Response response) throws Exception {

        return parseBody(response);

    }

    public String parseBody(Response response) throws Exception {

        return response.body().string();

    }

}
