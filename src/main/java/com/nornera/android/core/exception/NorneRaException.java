package com.nornera.android.core.exception;

/** An error of the SDK, handed to request listeners. */
public class NorneRaException extends Exception {

    public NorneRaException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The class and message of the throwable and of each of its causes. */
    public static String getFormattedMessage(Throwable throwable) {
        StringBuilder text = new StringBuilder();
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t != throwable)
                text.append(", caused by ");
            text.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
        }
        return text.toString();
    }
}
