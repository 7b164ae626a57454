package com.nornera.android.core.log;

import android.util.Log;

/** Messages for the app's developer, under the tag "NorneRa". */
public final class DevLogger {

    static final String TAG = "NorneRa";

    private DevLogger() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
