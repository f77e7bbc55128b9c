package com.mimefen.okhttp.cookie;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.l;
import okhttp3.m;

public final class MemoryCookieJar implements m {

    private final List<l> cookies = new ArrayList<l>();

    @Override
    public synchronized void a(HttpUrl url, List<l> cookies) {

        // Cookies are appended as given; nothing here removes or replaces them, so one name can
        // appear more than once.
        this.cookies.addAll(cookies);

    }

    @Override
    public synchronized List<l> a(HttpUrl url) {

        List<l> result = new ArrayList<l>();

        for (l cookie : cookies) {

            // Synchronized with saving, so the list cannot change during this loop.
            if (cookie.a(url)) {

                result.add(cookie);

            }

        }

        return result;

    }

}
