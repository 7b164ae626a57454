/*
 * Exposes the YouAPPi video ad as an interstitial video. The constructor attaches a video listener
 * bridge on the UI thread, and getAd tells BaseAdBridge to use the video ad for readiness checks
 * and showing.
 */
package com.solrarel.youappi_bridge.InterstitialVideo;

import com.solrarel.youappi_bridge.BaseAdBridge;
import com.unity3d.player.UnityPlayer;
import com.youappi.ai.sdk.BaseAd;
import com.youappi.ai.sdk.YouAPPi;
import com.youappi.ai.sdk.ads.VideoAd;

public class InterstitialVideo extends BaseAdBridge {
    public InterstitialVideo(final IInterstitialVideoListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in Interstitial, there is no null check here, so YouAppiBridge.init must be
                // posted before this runnable runs.
                YouAPPi instance = YouAPPi.getInstance();
                VideoAd ad = instance.videoAd();
                ad.setVideoAdListener(new InterstitialVideoListenerBridge(listener));
            }
        });
    }

    @Override
    protected BaseAd getAd(YouAPPi instance) {
        return instance.videoAd();
    }
}
