package com.nornera.android.core.log;

/** Log tags of the SDK's classes. */
public final class Logger {

    private Logger() {
    }

    /** "NorneRa." and the class's simple name, cut to Android's 23-character tag limit. */
    public static String makeTag(Class<?> cls) {
        String tag = "NorneRa." + cls.getSimpleName();
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }
}
