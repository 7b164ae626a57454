package com.nornera.android.core.exception;

/** An unexpected error inside the SDK; listeners pass it on to the CriticalErrorManager. */
public class NorneRaUnhandledException extends NorneRaException {

    public NorneRaUnhandledException(String message, Throwable cause) {
        super(message, cause);
    }
}
