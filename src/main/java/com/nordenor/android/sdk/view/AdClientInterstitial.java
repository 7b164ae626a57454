package com.nordenor.android.sdk.view;

import android.content.Context;

import com.nordenor.android.sdk.networks.adapters.AbstractAdNetworkAdapter;
import com.nordenor.android.sdk.type.AdType;

/**
 * Interstitial ad: loads the network's interstitial, which show() displays once.
 */
public class AdClientInterstitial extends AbstractAdClientView {
    private AdInterstitial interstitial;

    public AdClientInterstitial(Context context) {
        super(context);
    }

    @Override
    protected void startAd(AbstractAdNetworkAdapter adapter, AdType adType) throws Exception {
        interstitial = adapter.getProvidedInterstitial(getContext(), this);
    }

    public void show() {
        if (interstitial != null) {
            interstitial.showAd();
        }
    }

    @Override
    public void onClosedAd() {
        // A closed interstitial is used up; the next one needs a new load.
        interstitial = null;
        adLoaded = false;
        super.onClosedAd();
    }
}
