// Stand-in for the Sweet Pricing SDK's fetch task: in the background it answers the variant of a
// placement for the client's key, or sets e when the key is empty; subclasses read e in
// onPostExecute, which runs on the main thread.
package com.sweetpricing.dynamicpricing;

import android.os.AsyncTask;

public class FetchVariantTask extends AsyncTask<Integer, Void, Variant> {
    private final DynamicPricing dp;
    protected Exception e;

    public FetchVariantTask(DynamicPricing dp) {
        this.dp = dp;
    }

    @Override
    protected Variant doInBackground(Integer... placementHash) {
        if (dp.key == null || dp.key.isEmpty()) {
            e = new IllegalStateException("no key to fetch placement " + placementHash[0]);
            return null;
        }
        return new Variant(dp.key, placementHash[0]);
    }
}
