package com.nordenor.android.sdk.type;

import com.nordenor.android.sdk.networks.adapters.AbstractAdNetworkAdapter;
import com.nordenor.android.sdk.networks.adapters.SmaatoSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad networks the ad server can name, each creating its adapter from the custom parameters.
 */
public enum AdNetworkContext {
    SMAATO {
        @Override
        public AbstractAdNetworkAdapter createAdapter(JSONObject customParams) throws JSONException {
            return new SmaatoSupport(this, customParams);
        }
    };

    public abstract AbstractAdNetworkAdapter createAdapter(JSONObject customParams) throws JSONException;
}
