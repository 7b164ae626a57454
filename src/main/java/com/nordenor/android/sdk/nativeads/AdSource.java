package com.nordenor.android.sdk.nativeads;

import android.content.Context;

import com.nordenor.android.sdk.type.ParamsType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps a few loaded ads ready for the placer. Loads go through a native ads manager in the
 * background; the listener hears when the queue stops being empty.
 */
class AdSource {

    interface AdSourceListener {
        void onAdsAvailable();
    }

    private static final int QUEUE_SIZE = 3;

    private final List<AdClientNativeAd> queue = new ArrayList<>();
    /**
     * Ads already received: a placed ad that refreshes reports onReceivedAd again.
     */
    private final Set<AdClientNativeAd> received = Collections.newSetFromMap(new WeakHashMap<AdClientNativeAd, Boolean>());
    private AdClientNativeAdsManager manager;
    private AdClientNativeAdRenderer renderer;
    private AdSourceListener listener;
    private int requests;

    private final ClientNativeAdListener loadListener = new ClientNativeAdListener() {
        @Override
        public void onClickedAd(AdClientNativeAd nativeAd) {
        }

        @Override
        public void onFailedToReceiveAd(AdClientNativeAd nativeAd) {
            requests--;
        }

        @Override
        public void onLoadingAd(AdClientNativeAd nativeAd, String message) {
        }

        @Override
        public void onReceivedAd(AdClientNativeAd nativeAd) {
            if (!received.add(nativeAd)) {
                return;
            }
            requests--;
            queue.add(nativeAd);
            if (queue.size() == 1 && listener != null) {
                listener.onAdsAvailable();
            }
        }
    };

    void setRenderer(AdClientNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    AdClientNativeAdRenderer getRenderer() {
        return renderer;
    }

    void setAdSourceListener(AdSourceListener listener) {
        this.listener = listener;
    }

    void loadAds(Context context, HashMap<ParamsType, Object> params) {
        clear();
        manager = new AdClientNativeAdsManager(context, params, renderer);
        fill();
    }

    private void fill() {
        // Counted up front: a load can fail at once and lower requests again.
        for (int i = queue.size() + requests; manager != null && i < QUEUE_SIZE; i++) {
            requests++;
            manager.loadNativeAd(loadListener);
        }
    }

    /**
     * Null when no ad is ready; taking one asks for another.
     */
    AdClientNativeAd dequeueAd() {
        if (queue.isEmpty()) {
            return null;
        }
        AdClientNativeAd ad = queue.remove(0);
        fill();
        return ad;
    }

    int getViewTypeCount() {
        return 1;
    }

    /**
     * Destroys the manager's ads, placed ones included, and stops loading.
     */
    void clear() {
        if (manager != null) {
            manager.destroy();
            manager = null;
        }
        queue.clear();
        requests = 0;
    }
}
