package com.nordenor.android.sdk.util;

import android.util.Log;

public class AdClientLog {
    public static void d(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }

    public static void w(String tag, String message, Throwable e) {
        Log.w(tag, message, e);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
