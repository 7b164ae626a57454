package com.dradero.tlpgame_extended_application;

import android.app.Application;

/** A part of the app's start: the Application calls it before and after its own super.onCreate(). */
public interface IApplicationExtension {
    void onCreatePreSuper(Application app);

    void onCreatePostSuper(Application app);
}
