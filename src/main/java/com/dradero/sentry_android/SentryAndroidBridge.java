/*
 * Turns stack frames and event data, passed in as plain arrays and maps, into Sentry events and
 * context. getSentryStackTraceElems builds a frame array, and report wraps it in a
 * StackTraceInterface with message, level, culprit, tags and extras before capturing it.
 * setStaticExtras, setStaticTags and setUser write to the context returned by Sentry.getContext
 * instead. getDSN supplies the string SentryApplicationExtension passes to Sentry.init, and the
 * other methods call the static Sentry entry point that init configures.
 */
package com.dradero.sentry_android;

import com.dradero.tlplib.util.StringUtil;

import io.sentry.Sentry;
import io.sentry.context.Context;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.UserBuilder;
import io.sentry.event.interfaces.SentryStackTraceElement;
import io.sentry.event.interfaces.StackTraceInterface;

import java.util.Map;

public class SentryAndroidBridge {
    /**
     * Sentry.init receives getDSN's result, not this constant as stored.
     */
    static final String DSN =
        "gsso9..2`a`b2a2d03e36cc87deedc2bae`75`294`bda501b00b3/41a2e676b0b400`a`b?1-rdmsqx-hn-shmxk`aoqnctbshnmr-bnl.1/6263";
    public static String getDSN() {
        // Applies StringUtil.shiftCharValues to DSN with an amount of 1 and returns the result,
        // recomputing it on each call.
        return StringUtil.shiftCharValues(DSN, 1);
    }

    public static SentryStackTraceElement[] getSentryStackTraceElems(
        String[] classes, String[] filenames, int[] lineNumbers
    ) {
        // The three arrays are read in parallel by index, so their lengths must match; lengths 3,
        // 3 and 2, for example, throw with a message listing all three counts.
        if (classes.length != filenames.length || classes.length != lineNumbers.length)
            throw new IllegalArgumentException(
                "classes length (" + classes.length + ") != " +
                "filenames.length (" + filenames.length + ") != " +
                "lineNumbers.length (" + lineNumbers.length + ")"
            );
        SentryStackTraceElement[] elems = new SentryStackTraceElement[classes.length];
        for (int i = 0; i < classes.length; i++) {
            // Only class, filename and line number are filled in; the other four arguments are
            // null.
            elems[i] = new SentryStackTraceElement(
                classes[i], null, filenames[i], lineNumbers[i], null, null, null
            );
        }
        return elems;
    }

    public static void report(
        SentryStackTraceElement[] trace,
        String message,
        Event.Level level,
        String culprit,
        Map<String, String> tags,
        Map<String, Object> extras
    ) {
        EventBuilder builder = new EventBuilder()
            .withMessage(message)
            .withLevel(level)
            .withCulprit(culprit)
            .withSentryInterface(new StackTraceInterface(trace));
        // Tags and extras are added entry by entry, so a null map throws NullPointerException at
        // entrySet; empty maps add nothing.
        for (Map.Entry<String, String> entry : tags.entrySet())
            builder.withTag(entry.getKey(), entry.getValue());
        for (Map.Entry<String, Object> entry : extras.entrySet())
            builder.withExtra(entry.getKey(), entry.getValue());
        // Captures through the static client that SentryApplicationExtension sets up with
        // Sentry.init.
        Sentry.capture(builder);
    }

    /**
     * Unlike the per-event extras in report, these go into the shared context, so they are not
     * tied to a single captured event.
     */
    public static void setStaticExtras(Map<String, Object> extras) {
        Context ctx = Sentry.getContext();
        for (Map.Entry<String, Object> entry : extras.entrySet())
            ctx.addExtra(entry.getKey(), entry.getValue());
    }

    public static void setStaticTags(Map<String, String> tags) {
        Context ctx = Sentry.getContext();
        for (Map.Entry<String, String> entry : tags.entrySet())
            ctx.addTag(entry.getKey(), entry.getValue());
    }

    /**
     * Builds a complete user from all five values and sets it on the shared context in one call.
     */
    public static void setUser(
        String id, String username, String ipAddress, String email,
        Map<String, Object> data
    ) {
        Sentry.getContext().setUser(
            new UserBuilder()
                .setId(id)
                .setUsername(username)
                .setIpAddress(ipAddress)
                .setEmail(email)
                .setData(data)
                .build()
        );
    }
}
