package com.nornera.android.ads.core;

import android.view.View;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.private_.Advertisement;

/**
 * Shows loaded ads of one kind in an ad view.
 */
public interface AdViewManager {

    /**
     * Hears what happens to the shown ad.
     */
    interface AdViewManagerListener {

        void onAdLeftApplication();

        void onAdLoaded(Advertisement advertisement, View adView);

        boolean canShow(Advertisement advertisement);
    }

    boolean canReuse(AdType type);

    void load(Advertisement advertisement, AdViewManagerListener listener);

    void notifyVisualization();

    void release();
}
