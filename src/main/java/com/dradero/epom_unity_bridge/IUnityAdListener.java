package com.dradero.epom_unity_bridge;

/**
 * Ad events for Unity; its C# side implements this and hands it to Banner and Interstitial.
 */
public interface IUnityAdListener {
    void onLoadingAd(String url);

    void onReceivedAd();

    void onFailedToReceiveAd();

    void onShowAdScreen();

    void onCloseAd();
}
