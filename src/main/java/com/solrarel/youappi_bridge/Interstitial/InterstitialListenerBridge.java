/*
 * Adapts the SDK's CardAd.CardAdListener to IInterstitialListener by forwarding each callback,
 * with the same arguments, to the wrapped listener. InterstitialVideoListenerBridge extends it, so
 * the same card callbacks also serve video ads.
 */
package com.solrarel.youappi_bridge.Interstitial;

import com.youappi.ai.sdk.ads.CardAd;

public class InterstitialListenerBridge implements CardAd.CardAdListener {
    /**
     * A null listener is accepted here, but then every callback throws NullPointerException.
     */
    private IInterstitialListener listener;

    public InterstitialListenerBridge(IInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAvailabilityChanged(boolean available) {
        listener.onAvailabilityChanged(available);
    }

    @Override
    public void onCardClick() {
        listener.onCardClick();
    }

    @Override
    public void onCardClose() {
        listener.onCardClose();
    }

    @Override
    public void onCardShow() {
        listener.onCardShow();
    }

    @Override
    public void onInitSuccess() {
        listener.onInitSuccess();
    }

    @Override
    public void onLoadFailed(Exception e) {
        // Load and preload failures reach the listener as separate callbacks, each carrying the
        // SDK's exception.
        listener.onLoadFailed(e);
    }

    @Override
    public void onPreloadFailed(Exception e) {
        listener.onPreloadFailed(e);
    }
}
