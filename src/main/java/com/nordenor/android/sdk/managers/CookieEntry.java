/*
 * Copies the fields of a cookie into plain serializable fields and rebuilds a BasicClientCookie
 * from them with toCookie. A round trip keeps the name, value, domain, path, expiry date, version
 * and secure flag, and drops anything else the cookie carried.
 */
package com.nordenor.android.sdk.managers;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable copy of a cookie, for the cookie storage file.
 */
public class CookieEntry implements Serializable {
    /**
     * Keep this in step with the field list: a stored file reads back only while its serialized
     * form matches this class.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final Date expiryDate;
    private final int version;
    private final boolean secure;

    public CookieEntry(Cookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        domain = cookie.getDomain();
        path = cookie.getPath();
        expiryDate = cookie.getExpiryDate();
        version = cookie.getVersion();
        secure = cookie.isSecure();
    }

    public Cookie toCookie() {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        // A null expiry date is copied as null, so a cookie without one comes back without one.
        cookie.setExpiryDate(expiryDate);
        cookie.setVersion(version);
        cookie.setSecure(secure);
        return cookie;
    }
}
