/*
 * load first reschedules the next reload, so each load, manual or from the timer, restarts the
 * countdown. startAd swaps the old banner for the new one only when the adapter returns a view, so
 * a null result keeps the old banner showing.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;

import com.nordenor.android.sdk.networks.adapters.AbstractAdNetworkAdapter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;

/**
 * Banner ad view: shows the network's banner of the configured {@link AdType} and loads again
 * every REFRESH_INTERVAL seconds when that is positive.
 */
public class AdClientView extends AbstractAdClientView {
    private BannerAdView bannerAdView;

    /**
     * Posted on the inherited main-thread handler; running load again schedules the following
     * reload.
     */
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public AdClientView(Context context) {
        super(context);
    }

    @Override
    public void load() {
        // Removing the pending reload keeps manual loads from stacking extra timers.
        handler.removeCallbacks(reload);
        Object interval = getParamParser().getParams().get(ParamsType.REFRESH_INTERVAL);
        // Only an Integer counts: 30 posts the reload after 30000 ms, and a Long or a String
        // schedules nothing.
        if (interval instanceof Integer && (Integer) interval > 0) {
            handler.postDelayed(reload, (Integer) interval * 1000L);
        }
        super.load();
    }

    @Override
    protected void startAd(AbstractAdNetworkAdapter adapter, AdType adType) throws Exception {
        BannerAdView view = adapter.getProvidedView(getContext(), adType, this, true);
        // Null means the network has no banner of this size; the current banner stays in place.
        if (view == null) {
            onFailedToReceiveAd();
            return;
        }
        removeBanner();
        bannerAdView = view;
        addView(view.getView());
    }

    private void removeBanner() {
        if (bannerAdView != null) {
            removeView(bannerAdView.getView());
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    @Override
    public void destroy() {
        // super.destroy clears the handler, including the pending reload, before the banner is
        // detached and destroyed.
        super.destroy();
        removeBanner();
    }
}
