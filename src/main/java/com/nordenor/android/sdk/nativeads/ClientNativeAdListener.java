/*
 * Callbacks through which one native ad reports loading, receipt, failure and clicks to the app.
 */
package com.nordenor.android.sdk.nativeads;

/**
 * Events of one native ad.
 */
public interface ClientNativeAdListener {

    void onClickedAd(AdClientNativeAd nativeAd);

    void onFailedToReceiveAd(AdClientNativeAd nativeAd);

    void onLoadingAd(AdClientNativeAd nativeAd, String message);

    void onReceivedAd(AdClientNativeAd nativeAd);
}
