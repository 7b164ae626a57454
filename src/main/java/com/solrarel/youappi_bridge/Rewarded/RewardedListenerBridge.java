/*
 * Adapts the ad SDK's rewarded video callbacks to IRewardedListener; the parent forwards the video
 * events, and this class adds onRewarded.
 */
package com.solrarel.youappi_bridge.Rewarded;

import com.solrarel.youappi_bridge.InterstitialVideo.InterstitialVideoListenerBridge;
import com.youappi.ai.sdk.ads.RewardedVideoAd;

/** Passes each rewarded video ad callback to the Unity-side listener unchanged. */
public class RewardedListenerBridge
    extends InterstitialVideoListenerBridge
    implements RewardedVideoAd.RewardedListener
{
    /**
     * Kept as the rewarded subtype so onRewarded can be called; the parent holds the same object.
     */
    private final IRewardedListener listener;

    public RewardedListenerBridge(IRewardedListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public void onRewarded() {
        listener.onRewarded();
    }
}
