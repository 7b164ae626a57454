package com.nornera.android.ads.exception;

/**
 * An ad that can't be requested or shown.
 */
public class AdvertisementException extends Exception {

    public AdvertisementException(String message) {
        super(message);
    }

    public String getFormattedMessage() {
        return getClass().getSimpleName() + ": " + getMessage();
    }
}
