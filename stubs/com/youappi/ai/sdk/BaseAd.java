// Stand-in for the YouAPPi ad SDK's ad: available once preloaded; show() reports the ad shown
// and closed, then it is unavailable until it preloads again a second later.
package com.youappi.ai.sdk;

import com.youappi.ai.sdk.ads.CardAd;

public abstract class BaseAd {
    private final YouAPPi youAPPi;
    private final String name;
    protected CardAd.CardAdListener listener;
    private boolean available;

    protected BaseAd(YouAPPi youAPPi, String name) {
        this.youAPPi = youAPPi;
        this.name = name;
    }

    /** Preloads the ad; the listener, if one is set by then, hears of it. */
    void preload(boolean init) {
        boolean ok = youAPPi.appToken != null && !youAPPi.appToken.isEmpty();
        youAPPi.log(name + (ok ? " preloaded" : " preload failed: no app token"));
        available = ok;
        if (listener == null) return;
        if (init) listener.onInitSuccess();
        if (ok) listener.onAvailabilityChanged(true);
        else listener.onPreloadFailed(new IllegalArgumentException("no app token"));
    }

    public boolean isAvailable() {
        return available;
    }

    public void show() {
        if (!available) {
            listener.onLoadFailed(new IllegalStateException(name + " not available"));
            return;
        }
        youAPPi.log(name + " show");
        available = false;
        listener.onCardShow();
        play();
        listener.onCardClose();
        listener.onAvailabilityChanged(false);
        youAPPi.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preload(false);
            }
        }, 1000);
    }

    /** What the ad does between shown and closed. */
    protected void play() {
    }
}
