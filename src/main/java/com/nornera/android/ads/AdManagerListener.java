package com.nornera.android.ads;

/**
 * Hears the events of an {@link AdManager}.
 */
public interface AdManagerListener {

    void onAdViewReady(AdManager adManager);

    void onAdError(AdManager adManager, AdError error);

    void onAdLeftApplication(AdManager adManager);
}
