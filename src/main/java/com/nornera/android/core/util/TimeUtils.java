package com.nornera.android.core.util;

/**
 * Time interval checks.
 */
public class TimeUtils {

    /**
     * Whether interval milliseconds have passed from lastTime to now; a lastTime of zero means
     * nothing happened yet, so the time has passed.
     */
    public static boolean hasElapsedEnoughTime(long lastTime, long now, long interval) {
        return lastTime == 0 || now - lastTime >= interval;
    }
}
