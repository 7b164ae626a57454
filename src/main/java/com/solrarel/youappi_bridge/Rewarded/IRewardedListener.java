package com.solrarel.youappi_bridge.Rewarded;

import com.solrarel.youappi_bridge.InterstitialVideo.IInterstitialVideoListener;

/** Implemented by Unity's C# side: the rewarded video ad's callbacks. */
public interface IRewardedListener extends IInterstitialVideoListener {
    void onRewarded();
}
