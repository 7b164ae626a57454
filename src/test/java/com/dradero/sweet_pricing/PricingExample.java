package com.dradero.sweet_pricing;

import com.sweetpricing.dynamicpricing.Properties;
import com.sweetpricing.dynamicpricing.Traits;
import com.sweetpricing.dynamicpricing.Variant;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Unity's part with the pricing bridge: README.md names the command. */
@RunWith(RobolectricTestRunner.class)
public class PricingExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Traits traits = new Traits();
        traits.put("userId", "player-1");
        UnityBridge bridge = UnityBridge.init(UnityPlayer.currentActivity, "demo-key", traits);
        Variant variant = null;
        for (int placement : new int[] {101, 202}) {
            variant = (Variant) PricingTest.fetch(bridge, placement)[0];
            System.out.println("placement " + placement + ": " + variant);
        }
        UnityBridge noKey = UnityBridge.init(UnityPlayer.currentActivity, "", traits);
        System.out.println("empty key: " + PricingTest.fetch(noKey, 303)[0]);
        Properties props = bridge.createProperty("USD", "coins_100", 0.99);
        bridge.trackPurchase("coins_100", "0.99", "USD");
        bridge.trackViewStore(variant, new Properties[] {props});
    }
}
