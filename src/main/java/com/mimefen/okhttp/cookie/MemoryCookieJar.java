package com.mimefen.okhttp.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Cookie;
import okhttp3.CookieJar;

public final class MemoryCookieJar implements CookieJar {

    private final List<Cookie> cookies = new ArrayList<Cookie>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        // A cookie replaces the one saved under the same name, domain and path.
        for (Cookie cookie : cookies) {

            for (Iterator<Cookie> it = this.cookies.iterator(); it.hasNext(); ) {

                Cookie old = it.next();

                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {

                    it.remove();

                }

            }

        }

        this.cookies.addAll(cookies);

    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {

        List<Cookie> result = new ArrayList<Cookie>();

        for (Cookie cookie : cookies) {

            // Synchronized with saving, so the list cannot change during this loop. Expired
            // cookies are not sent.
            if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {

                result.add(cookie);

            }

        }

        return result;

    }

}
