// Stand-in for the maker's tlplib StringUtil. Its only caller decodes the hidden Sentry DSN, which
// by the owner's rule stays undecoded: this decodes nothing and returns null, so Sentry.init falls
// back to Sentry's own configuration (sentry.dsn property, SENTRY_DSN, sentry.properties).
package com.dradero.tlplib.util;

public class StringUtil {
    public static String shiftCharValues(String value, int offset) {
        return null;
    }
}
