/*
 * Connects the YouAPPi rewarded video ad to a Unity caller: the constructor wraps the given
 * listener, and getAd returns the SDK's rewarded video ad.
 */
package com.solrarel.youappi_bridge.Rewarded;

import com.solrarel.youappi_bridge.BaseAdBridge;
import com.unity3d.player.UnityPlayer;
import com.youappi.ai.sdk.BaseAd;
import com.youappi.ai.sdk.YouAPPi;

public class Rewarded extends BaseAdBridge {
    public Rewarded(IRewardedListener listener) {
        // Registration goes through the Unity activity's UI thread, so when called from another
        // thread the listener may not be set yet on return.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YouAPPi.getInstance().rewaredVideoAd().setRewardedListener(new RewardedListenerBridge(listener));
            }
        });
    }

    @Override
    protected BaseAd getAd(YouAPPi youappi) {
        return youappi.rewaredVideoAd();
    }

}
