package com.solrarel.youappi_bridge.InterstitialVideo;

import com.solrarel.youappi_bridge.Interstitial.IInterstitialListener;

/** Implemented by Unity's C# side: the video ad's callbacks. */
public interface IInterstitialVideoListener extends IInterstitialListener {
    void onVideoEnd();

    void onVideoSkipped(int position);

    void onVideoStart();
}
