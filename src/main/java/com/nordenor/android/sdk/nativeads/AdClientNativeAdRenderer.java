package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Handed in by the app: makes the ad's content view and fills it from the ad's assets.
 */
public interface AdClientNativeAdRenderer {

    View createContentView(Context context, ViewGroup parent);

    void renderAdView(View contentView, AdClientNativeAd nativeAd);
}
