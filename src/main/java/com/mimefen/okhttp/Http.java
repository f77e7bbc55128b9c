/*
 * Entry point: each call to post returns a new PostBuilder.
 */
package com.mimefen.okhttp;

import com.mimefen.okhttp.builder.PostBuilder;

public class Http {

    public static PostBuilder post() {

        return new PostBuilder();

    }

}
