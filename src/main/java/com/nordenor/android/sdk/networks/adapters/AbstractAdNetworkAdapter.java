package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.type.AdNetworkContext;
import com.nordenor.android.sdk.type.AdNetworkParam;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdInterstitial;
import com.nordenor.android.sdk.view.BannerAdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the adapters that load an ad from the network the ad server names.
 */
public abstract class AbstractAdNetworkAdapter {
    protected final AdNetworkContext adNetworkContext;

    protected AbstractAdNetworkAdapter(AdNetworkContext adNetworkContext) {
        this.adNetworkContext = adNetworkContext;
    }

    /** The named custom parameter; a missing one throws JSONException. */
    protected String getAdNetworkParameter(JSONObject customJson, AdNetworkParam param) throws JSONException {
        return customJson.getString(param.name());
    }

    /** Starts loading an interstitial whose events reach adClientView's listeners. */
    public abstract AdInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception;

    /** Starts loading a banner of adType; null when the network has no such size. */
    public abstract BannerAdView getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean includeLocation) throws Exception;
}
