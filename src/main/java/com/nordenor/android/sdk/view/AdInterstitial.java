package com.nordenor.android.sdk.view;

/**
 * An ad network's interstitial. Formats that show themselves once loaded keep this showAd().
 */
public class AdInterstitial {
    /** Held so the network's ad lives as long as this wrapper. */
    private final Object networkAd;

    public AdInterstitial(Object networkAd) {
        this.networkAd = networkAd;
    }

    public void showAd() {
    }
}
