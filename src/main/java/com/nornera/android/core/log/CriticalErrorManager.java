package com.nornera.android.core.log;

import android.util.Log;

import com.nornera.android.core.exception.NorneRaException;

/** Logs errors that the SDK did not expect, under the reporting class's tag. */
public final class CriticalErrorManager {

    private CriticalErrorManager() {
    }

    public static void notifyError(String tag, Throwable error, Object module) {
        notifyError(tag, error, module, false);
    }

    /**
     * @param module    the module or SDK status where the error happened, named in the log
     * @param withTrace whether the stack trace is logged too
     */
    public static void notifyError(String tag, Throwable error, Object module, boolean withTrace) {
        String message = "Critical error (" + module + "): " + NorneRaException.getFormattedMessage(error);
        if (withTrace)
            Log.e(tag, message, error);
        else
            Log.e(tag, message);
    }
}
