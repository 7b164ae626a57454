/*
 * Exposes the YouAPPi card ad as an interstitial. The constructor attaches a listener bridge on
 * the UI thread, and getAd tells BaseAdBridge to use the card ad for readiness checks and showing.
 */
package com.solrarel.youappi_bridge.Interstitial;

import com.solrarel.youappi_bridge.BaseAdBridge;
import com.unity3d.player.UnityPlayer;
import com.youappi.ai.sdk.BaseAd;
import com.youappi.ai.sdk.YouAPPi;
import com.youappi.ai.sdk.ads.CardAd;

public class Interstitial extends BaseAdBridge {
    public Interstitial(final IInterstitialListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is no null check here, so the runnable throws if YouAPPi has no instance
                // when it runs; YouAppiBridge.init must be posted first.
                YouAPPi instance = YouAPPi.getInstance();
                CardAd ad = instance.cardAd();
                ad.setCardAdListener(new InterstitialListenerBridge(listener));
            }
        });
    }

    @Override
    protected BaseAd getAd(YouAPPi instance) {
        return instance.cardAd();
    }
}
