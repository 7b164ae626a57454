package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.AdListenerInterface;

/**
 * Turns a Smaato banner's load result and states into the view's events.
 */
public class BannerAdListener extends AlertBannerStateListener implements AdListenerInterface {

    public BannerAdListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void onReceiveAd(boolean filled) {
        if (filled) {
            adClientView.onReceivedAd();
        } else {
            adClientView.onFailedToReceiveAd();
        }
    }
}
