/*
 * Shared base for YouAPPi ad wrappers. A subclass chooses which ad object getAd takes from the SDK
 * singleton, and isReady and show look it up fresh on each call. Both handle an SDK that has no
 * instance yet: isReady returns false and show does nothing.
 */
package com.solrarel.youappi_bridge;

import com.unity3d.player.UnityPlayer;
import com.youappi.ai.sdk.BaseAd;
import com.youappi.ai.sdk.YouAPPi;

public abstract class BaseAdBridge {
    protected abstract BaseAd getAd(YouAPPi instance);

    protected BaseAd getAdInstanceOrNull() {
        YouAPPi instance = YouAPPi.getInstance();
        return instance == null ? null : getAd(instance);
    }

    public boolean isReady() {
        BaseAd ad = getAdInstanceOrNull();
        return ad != null && ad.isAvailable();
    }

    public void show() {
        // Work is posted to the Unity activity's UI thread and the ad is looked up there, so a
        // missing instance at that moment is skipped.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseAd ad = getAdInstanceOrNull();
                if (ad != null) ad.show();
            }
        });
    }
}
