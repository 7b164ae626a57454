package com.nordenor.android.sdk.nativeads;

/**
 * Tells the app's adapter that an ad was placed at, or removed from, a list position.
 */
public interface AdClientNativeAdLoadedListener {

    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
