package com.nordenor.android.sdk.managers;

import org.apache.http.cookie.Cookie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable copy of the cookie store, for the cookie storage file.
 */
public class CookieSnapshot implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<CookieEntry> cookies = new ArrayList<>();

    public void addCookie(Cookie cookie) {
        cookies.add(new CookieEntry(cookie));
    }

    public List<CookieEntry> getCookies() {
        return cookies;
    }
}
