package com.solrarel.youappi_bridge.Interstitial;

/** Implemented by Unity's C# side: the card ad's callbacks. */
public interface IInterstitialListener {
    void onAvailabilityChanged(boolean available);

    void onCardClick();

    void onCardClose();

    void onCardShow();

    void onInitSuccess();

    void onLoadFailed(Exception e);

    void onPreloadFailed(Exception e);
}
