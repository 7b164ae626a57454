/*
 * Compares the device's Build.VERSION.SDK_INT with fixed Android version codes, each method one
 * threshold check.
 */
package com.nornera.android.core.util;

import android.os.Build;

/**
 * Checks of the device's Android version.
 */
public class Validator {

    /** The lowest Android version the SDK runs on. */
    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static boolean isValidSDKVersion() {
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    public static boolean isAboveOrEqualsToAndroid19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAboveOrEqualsToAndroid22() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * True before API 23, where AudioManager.isStreamMute does not exist, so callers skip that
     * call.
     */
    public static boolean isBelowAndroid23() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
