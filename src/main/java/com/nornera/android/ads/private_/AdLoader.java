package com.nornera.android.ads.private_;

import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.exception.AdvertisementException;

/**
 * Checks that an {@link AdManager} can request an ad.
 */
public class AdLoader {

    public static void load(AdManager adManager) throws AdvertisementException {
        if (adManager.getType() == null) {
            throw new AdvertisementException("No ad type was requested");
        }
    }
}
