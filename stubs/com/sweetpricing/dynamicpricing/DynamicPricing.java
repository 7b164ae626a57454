// Stand-in for the Sweet Pricing SDK's client, an outside pricing service that no registry serves:
// it keeps the app key and the identified traits and logs each tracking call with its values.
package com.sweetpricing.dynamicpricing;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class DynamicPricing {
    static final String TAG = "DynamicPricing";
    static DynamicPricing singleton;

    final String key;
    Traits traits;

    DynamicPricing(String key) {
        this.key = key;
    }

    public static void setSingletonInstance(DynamicPricing dp) {
        singleton = dp;
    }

    public void identify(Traits traits) {
        this.traits = traits;
        Log.i(TAG, "identify key=" + key + " traits=" + traits);
    }

    public void trackPurchase(String productId, String price, String currencyCode) {
        Log.i(TAG, "trackPurchase " + productId + " " + price + " " + currencyCode + " traits=" + traits);
    }

    public void trackViewStore(Variant variant, List<Properties> properties) {
        Log.i(TAG, "trackViewStore " + variant + " " + properties + " traits=" + traits);
    }

    public static class Builder {
        private final String key;

        public Builder(Context context, String key) {
            this.key = key;
        }

        public DynamicPricing build() {
            return new DynamicPricing(key);
        }
    }
}
