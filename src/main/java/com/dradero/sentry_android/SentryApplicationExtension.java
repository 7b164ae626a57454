/*
 * Initialises Sentry when the application is created. It runs after the Application's own onCreate
 * and passes the DSN from SentryAndroidBridge.getDSN together with an Android client factory built
 * on the application context.
 */
package com.dradero.sentry_android;

import android.app.Application;
import android.content.Context;

import com.dradero.tlpgame_extended_application.IApplicationExtension;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class SentryApplicationExtension implements IApplicationExtension {
    @Override
    public void onCreatePostSuper(Application app) {
        Context context = app.getApplicationContext();
        Sentry.init(SentryAndroidBridge.getDSN(), new AndroidSentryClientFactory(context));
    }

    /**
     * Nothing needs to happen before the superclass onCreate.
     */
    @Override
    public void onCreatePreSuper(Application app) { }
}
