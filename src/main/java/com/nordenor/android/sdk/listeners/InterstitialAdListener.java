package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Turns a Smaato interstitial's load result and states into the view's events.
 */
public class InterstitialAdListener extends BannerAdListener {

    public InterstitialAdListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    public void onFailedToReceiveAd(AbstractAdClientView view) {
        view.onFailedToReceiveAd();
    }
}
