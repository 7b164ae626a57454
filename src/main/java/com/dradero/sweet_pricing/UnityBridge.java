/*
 * Wraps the Sweet Pricing DynamicPricing client for calls from Unity. init builds the client,
 * registers it as the library singleton, identifies the user with the given traits, and returns a
 * bridge that holds the client; every other method uses that held instance. fetch runs an
 * asynchronous FetchVariantTask and routes its outcome to one of two callbacks, and createProperty
 * builds the product Properties that trackViewStore takes as an array.
 */
package com.dradero.sweet_pricing;

import android.content.Context;

import com.sweetpricing.dynamicpricing.DynamicPricing;
import com.sweetpricing.dynamicpricing.FetchVariantTask;
import com.sweetpricing.dynamicpricing.Properties;
import com.sweetpricing.dynamicpricing.Traits;
import com.sweetpricing.dynamicpricing.Variant;
import com.dradero.tlplib.fns.Act1;

import java.util.Arrays;
import java.util.List;

public class UnityBridge {
    final DynamicPricing dp;
    private UnityBridge(DynamicPricing dp) { this.dp = dp; }

    public static UnityBridge init(Context context, String key, Traits traits) {
        DynamicPricing dp =
            new DynamicPricing.Builder(context, key).build();
        // The same client is registered as the library singleton and also kept in the returned
        // bridge.
        DynamicPricing.setSingletonInstance(dp);
        dp.identify(traits);
        return new UnityBridge(dp);
    }

    public Properties createProperty(
        String currencyCode, String productId, double price
    ) {
        // Builds a property set with the three keys price, currencyCode and productId.
        return new Properties()
            .putValue("price", price)
            .putValue("currencyCode", currencyCode)
            .putValue("productId", productId);
    }

    public void fetch(
        int placementHash,
        final Act1<Exception> onError, final Act1<Variant> onSuccess
    ) {
        // The anonymous subclass routes the result: if the task's e field is non-null it goes to
        // onError, otherwise the variant goes to onSuccess, so exactly one callback runs per
        // completed fetch.
        new FetchVariantTask(dp) {
            @Override protected void onPostExecute(Variant variant) {
                if (this.e != null) onError.run(this.e);
                else onSuccess.run(variant);
            }
        }.execute(placementHash);
    }

    /**
     * Here price is a String, unlike the double in createProperty, and it is passed through
     * unchanged.
     */
    public void trackPurchase(String productId, String price, String currencyCode) {
        dp.trackPurchase(productId, price, currencyCode);
    }

    public void trackViewStore(Variant variant, Properties[] properties) {
        // Arrays.asList returns a fixed-size list view backed by the given array.
        List<Properties> props = Arrays.asList(properties);
        dp.trackViewStore(variant, props);
    }
}
