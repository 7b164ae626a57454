/*
 * Adds the three video callbacks to the card listener bridge, so one object can be registered as a
 * VideoAd.VideoAdListener and still forward the inherited card events.
 */
package com.solrarel.youappi_bridge.InterstitialVideo;

import com.solrarel.youappi_bridge.Interstitial.InterstitialListenerBridge;
import com.youappi.ai.sdk.ads.VideoAd;

public class InterstitialVideoListenerBridge
    extends InterstitialListenerBridge
    implements VideoAd.VideoAdListener
{
    /**
     * The superclass field is private and typed as IInterstitialListener, so this field keeps the
     * same object as the narrower type.
     */
    private final IInterstitialVideoListener listener;
    public InterstitialVideoListenerBridge(IInterstitialVideoListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public void onVideoEnd() {
        listener.onVideoEnd();
    }

    @Override
    public void onVideoSkipped(int position) {
        // The skip position is forwarded as the SDK reports it.
        listener.onVideoSkipped(position);
    }

    @Override
    public void onVideoStart() {
        listener.onVideoStart();
    }
}
