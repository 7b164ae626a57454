package com.nornera.android.ads.core;

/**
 * Holds the SDK's state.
 */
public class SdkHolder {

    public enum SdkStatus {
        OK,
        ERROR;

        /** The SDK's current status: ERROR once it is unusable. */
        public static SdkStatus status = OK;

        public boolean isValid() {
            return this != ERROR;
        }
    }
}
