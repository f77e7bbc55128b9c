package com.mimefen.okhttp.cookie;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Cookie;
import okhttp3.CookieJar;

public final class MemoryCookieJar implements CookieJar {

    private final List<Cookie> cookies = new ArrayList<Cookie>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        // Cookies are appended as given; nothing here removes or replaces them, so one name can
        // appear more than once.
        this.cookies.addAll(cookies);

    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {

        List<Cookie> result = new ArrayList<Cookie>();

        for (Cookie cookie : cookies) {

            // Synchronized with saving, so the list cannot change during this loop.
            if (cookie.matches(url)) {

                result.add(cookie);

            }

        }

        return result;

    }

}
