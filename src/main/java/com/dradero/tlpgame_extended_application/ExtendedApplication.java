package com.dradero.tlpgame_extended_application;

import android.app.Application;

import com.dradero.sentry_android.SentryApplicationExtension;

/** The app's Application, named in the manifest: runs each extension's hooks around super.onCreate(). */
public class ExtendedApplication extends Application {
    private final IApplicationExtension[] extensions = {new SentryApplicationExtension()};

    @Override
    public void onCreate() {
        for (IApplicationExtension extension : extensions) extension.onCreatePreSuper(this);
        super.onCreate();
        for (IApplicationExtension extension : extensions) extension.onCreatePostSuper(this);
    }
}
