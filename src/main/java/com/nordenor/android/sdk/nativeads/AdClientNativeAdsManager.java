/*
 * Keeps the context, configuration map and renderer given at construction and uses them to start a
 * new native ad load on each request. Each ad is tracked first in a pending list and then, once it
 * reports itself loaded, in a loaded list. A private listener wraps the caller's listener: it
 * moves ads between the lists and forwards every callback. pause and resume reach only loaded ads,
 * while destroy reaches both lists; the shown code never removes ads from the loaded list, so
 * destroyed ads stay there and are skipped by the isDestroyed checks.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description {
 * Native ads manager that is responsible for loading native ads.
 * }
 */

public class AdClientNativeAdsManager {
    private AdClientNativeAdRenderer renderer;
    private HashMap<ParamsType, Object> configMap;
    private Context context;
    /**
     * Copy-on-write lists let destroy, pause and resume iterate over a snapshot, so listener
     * callbacks that add or remove ads during a loop do not cause a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AdClientNativeAd> loadedAds;
    private CopyOnWriteArrayList<AdClientNativeAd> pendingAds;

    public AdClientNativeAdsManager(@NonNull Context context, final HashMap<ParamsType, Object> configMap, AdClientNativeAdRenderer renderer) {
        this.context = context;
        this.configMap = configMap;
        this.renderer = renderer;
        loadedAds = new CopyOnWriteArrayList<>();
        pendingAds = new CopyOnWriteArrayList<>();
    }

    /**
     * Method responsible for loading a new native ad.
     */
    private void loadAd(@NonNull Context context, final HashMap<ParamsType, Object> configurationMap, AdClientNativeAdRenderer renderer, @NonNull final ClientNativeAdListener listener) {

        // Wraps the caller's listener so the pending and loaded lists are updated before the
        // caller hears of each event.
        ClientNativeAdListener internalListener = new ClientNativeAdListener() {
            @Override
            public void onClickedAd(AdClientNativeAd nativeAd) {
                if (listener != null) {
                    listener.onClickedAd(nativeAd);
                }
            }

            @Override
            public void onFailedToReceiveAd(AdClientNativeAd nativeAd) {
                // Also called for the early validation failures below, where the ad was never
                // added to pendingAds, so the remove is then a no-op.
                nativeAd.destroy();
                pendingAds.remove(nativeAd);
                if (listener != null) {
                    listener.onFailedToReceiveAd(nativeAd);
                }
            }

            @Override
            public void onLoadingAd(AdClientNativeAd nativeAd, String message) {
                // onLoadingAd may report progress before the ad is ready; the ad moves to
                // loadedAds only once isAdLoaded is true, and the contains check keeps a repeated
                // callback from adding it twice.
                if (nativeAd.isAdLoaded()) {
                    pendingAds.remove(nativeAd);
                    if (!loadedAds.contains(nativeAd)) {
                        loadedAds.add(nativeAd);
                    }
                }
                if (listener != null) {
                    listener.onLoadingAd(nativeAd, message);
                }
            }

            @Override
            public void onReceivedAd(AdClientNativeAd nativeAd) {
                if (listener != null) {
                    listener.onReceivedAd(nativeAd);
                }
            }
        };

        // The ad is built before the null checks so the failure callback has an object to pass;
        // with a null context it is constructed with null.
        AdClientNativeAd nativeAd = new AdClientNativeAd(context);
        if (context == null) {
            AdClientLog.e("AdClientSDK", "context is not allowed to be null", null);
            internalListener.onFailedToReceiveAd(nativeAd);
            return;
        }

        if (configurationMap == null) {
            AdClientLog.e("AdClientSDK", "configuration is not allowed to be null", null);
            internalListener.onFailedToReceiveAd(nativeAd);
            return;
        }

        if (renderer == null) {
            AdClientLog.e("AdClientSDK", "renderer is not allowed to be null", null);
            internalListener.onFailedToReceiveAd(nativeAd);
            return;
        }


        nativeAd.setConfiguration(configurationMap);
        nativeAd.setRenderer(renderer);

        nativeAd.setClientNativeAdListener(internalListener);
        // Added to pendingAds before load so that a callback fired during load already finds it
        // there and can move or remove it.
        pendingAds.add(nativeAd);
        nativeAd.load();
    }

    /**
     * Method destroys all pending and loaded ads.
     */
    public void destroy() {
        for (AdClientNativeAd pendingAd : pendingAds) {
            if (pendingAd != null && !pendingAd.isDestroyed()) {
                pendingAd.destroy();
            }
        }

        for (AdClientNativeAd loadedAd : loadedAds) {
            if (loadedAd != null && !loadedAd.isDestroyed()) {
                loadedAd.destroy();
            }
        }
    }

    /**
     * Method invokes loadAd auxiliary method in order to attempt loading a new native ad.
     */
    public void loadNativeAd(final ClientNativeAdListener listener) {
        // Uses the values fixed at construction; each call creates a separate ad, so calling it
        // twice loads two ads.
        loadAd(context, configMap, renderer, listener);
    }

    /**
     * Method invokes pause on all loaded native ads.
     */
    public void pause() {
        for (AdClientNativeAd loadedAd : loadedAds) {
            if (loadedAd != null && !loadedAd.isDestroyed()) {
                loadedAd.pause();
            }
        }
    }

    /**
     * Method invokes resume on all loaded native ads.
     */
    public void resume(Context activity) {
        for (AdClientNativeAd loadedAd : loadedAds) {
            if (loadedAd != null && !loadedAd.isDestroyed()) {
                loadedAd.resume();
            }
        }
    }

}
