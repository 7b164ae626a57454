package com.nornera.android.ads.private_;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;

/**
 * An {@link AdRequest} with the ad type it asks for.
 */
public class AdRequestWrapper {

    private final AdType mType;
    private final AdRequest mAdRequest;

    public AdRequestWrapper(AdType type, AdRequest adRequest) {
        mType = type;
        mAdRequest = adRequest;
    }

    public AdType getType() {
        return mType;
    }

    public AdRequest getAdRequest() {
        return mAdRequest;
    }
}
