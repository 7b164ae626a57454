/*
 * Adapts the SDK's AdClientInterstitial to IStandardInterstitial for Unity. The constructor
 * returns at once and builds and configures the ad on the UI thread of Unity's current activity.
 * load and show are posted to that same thread, so every SDK call runs there in the order it was
 * posted.
 */
package com.dradero.epom_unity_bridge;

import android.app.Activity;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.dradero.tlplib.ads.IStandardInterstitial;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class Interstitial implements IStandardInterstitial {
    final Activity activity = UnityPlayer.currentActivity;
    /**
     * Written on the UI thread and read from the caller's thread; volatile makes the assignment
     * visible to the reader.
     */
    private volatile AdClientInterstitial interstitial;

    public Interstitial(
            final String adPlacementKey,
            final String adServerUrl,
            final boolean isChildrenDirected,
            final boolean isFamilyDirected,
            final Integer age,
            final String gender,
            final IUnityAdListener listener
    ) {
        activity.runOnUiThread(() -> {
            AdClientInterstitial interstitial = new AdClientInterstitial(activity);
            HashMap<ParamsType, Object> params = Utils.formStandardParams(
                    adPlacementKey, adServerUrl, isChildrenDirected, isFamilyDirected, age, gender
            );

            params.put(ParamsType.ADTYPE, AdType.INTERSTITIAL.toString());
            interstitial.setConfiguration(params);
            interstitial.addClientAdListener(new AdListenerBridge(listener));
            // Assigned only after the settings and listener are in place, so a reader never sees a
            // partly set-up ad.
            this.interstitial = interstitial;
        });
    }

    @Override
    public boolean isReady() {
        // Stays null until the constructor's UI task has run, so this is false before then.
        return interstitial != null && interstitial.isAdLoaded();
    }

    @Override
    public void load() {
        activity.runOnUiThread(() -> interstitial.load());
    }

    @Override
    public void show() {
        activity.runOnUiThread(() -> interstitial.show());
    }
}
