/*
 * In-memory CookieJar keyed by host only, so all paths and ports of a host share cookies and
 * everything is lost when the process ends.
 */
package com.fenvabex.network.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * @describe 内存中按host保存cookie，同名cookie以新的为准
 */
public class SimpleCookieJar implements CookieJar {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        // Example: stored {a=1, b=2} and new {a=3} give {a=3, b=2}; stored cookies absent from the
        // response are kept, and expiry is not checked.
        List<Cookie> saved = new ArrayList<>(newCookies);
        List<Cookie> old = cookies.get(url.host());
        if (old != null) {
            for (Cookie cookie : old) {
                boolean replaced = false;
                for (Cookie newCookie : newCookies) {
                    // Checks every new cookie; any name match marks the old cookie as replaced.
                    replaced |= newCookie.name().equals(cookie.name());
                }
                if (!replaced) saved.add(cookie);
            }
        }
        cookies.put(url.host(), saved);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> saved = cookies.get(url.host());
        // Returns a copy so callers cannot change the stored list.
        return saved != null ? new ArrayList<>(saved) : new ArrayList<Cookie>();
    }
}
