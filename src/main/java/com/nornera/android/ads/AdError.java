package com.nornera.android.ads;

import java.io.IOException;

/**
 * Errors reported to the SDK's listeners.
 */
public enum AdError {
    INVALID_SDK_VERSION,
    INVALID_REQUEST,
    INVALID_RESOURCE,
    INTERNAL_ERROR;

    /**
     * A failure to fetch something (an I/O error anywhere in the cause chain) is an invalid
     * resource; anything else is internal.
     */
    public static AdError fromThrowable(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof IOException) {
                return INVALID_RESOURCE;
            }
        }
        return INTERNAL_ERROR;
    }
}
