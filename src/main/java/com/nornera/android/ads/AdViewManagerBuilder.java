package com.nornera.android.ads;

import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.private_.Advertisement;

/**
 * Builds the {@link AdViewManager} that shows an ad of the given kind.
 */
public abstract class AdViewManagerBuilder {

    protected Advertisement mAd;

    public AdViewManagerBuilder setAd(Advertisement ad) {
        mAd = ad;
        return this;
    }

    public abstract AdViewManager build();
}
