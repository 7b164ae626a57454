/*
 * Tells whether the device is interactive, as PowerManager.isInteractive reports it for the given
 * context.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * State of the device's screen.
 */
public class ScreenHelper {

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
