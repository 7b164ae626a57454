// Stand-in for the YouAPPi ad SDK's rewarded video ad and its listener: a video played through
// earns the reward.
package com.youappi.ai.sdk.ads;

import com.youappi.ai.sdk.YouAPPi;

public class RewardedVideoAd extends VideoAd {
    public interface RewardedListener extends VideoAd.VideoAdListener {
        void onRewarded();
    }

    public RewardedVideoAd(YouAPPi youAPPi, String name) {
        super(youAPPi, name);
    }

    public void setRewardedListener(RewardedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void play() {
        super.play();
        ((RewardedListener) listener).onRewarded();
    }
}
