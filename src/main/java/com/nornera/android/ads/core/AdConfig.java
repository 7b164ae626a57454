package com.nornera.android.ads.core;

/**
 * Settings the ad server sends with an ad.
 */
public class AdConfig {

    private final long mRefreshInterval;

    /**
     * @param refreshInterval milliseconds an ad stays before it is refreshed, zero for never.
     */
    public AdConfig(long refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    public long getRefreshInterval() {
        return mRefreshInterval;
    }
}
