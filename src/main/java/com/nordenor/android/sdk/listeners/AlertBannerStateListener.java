package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.BannerStateListener;

/**
 * Turns a Smaato ad's shown and closed states into the view's events.
 */
public class AlertBannerStateListener implements BannerStateListener {
    protected final AbstractAdClientView adClientView;

    public AlertBannerStateListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onShown() {
        adClientView.onShowAdScreen();
    }

    @Override
    public void onClosed() {
        adClientView.onClosedAd();
    }
}
