package com.nordenor.android.sdk.nativeads;

/**
 * Events of one native ad; called on the main thread.
 */
public interface ClientNativeAdListener {

    void onClickedAd(AdClientNativeAd nativeAd);

    void onFailedToReceiveAd(AdClientNativeAd nativeAd);

    void onLoadingAd(AdClientNativeAd nativeAd, String message);

    void onReceivedAd(AdClientNativeAd nativeAd);
}
