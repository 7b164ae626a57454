/*
 * The loaded ad's state changes on the main looper. load sends the server request from a
 * background thread, and finishLoad posts the answer back through the handler, where assets,
 * refresh interval and the loaded flag are set and the listener and bound view are told. The bound
 * view drives the rest by calling trackImpression and advanceRefreshTimer. setConfiguration must
 * come before load, or load fails at once with onFailedToReceiveAd, and setRenderer must come
 * before createAdView or bindView. destroy drops queued posts.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * One native ad: loads its assets and refresh interval from the ad server for its placement key,
 * fills the renderer's content view with them, tracks its impression and reloads when its refresh
 * timer runs out. Listener callbacks come on the main thread.
 */
public class AdClientNativeAd {
    private static final String TAG = "AdClientSDKNativeAd";

    private final Context context;
    /**
     * Bound to the main looper, so each posted runnable, finishLoad included, runs on the main
     * thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HashMap<ParamsType, Object> configuration;
    private AdClientNativeAdRenderer renderer;
    private ClientNativeAdListener listener;
    private AdClientNativeAdView adView;
    /**
     * Empty rather than null, so getAsset gives "" before any load.
     */
    private JSONObject assets = new JSONObject();
    /**
     * Volatile because the request threads and the main thread both read and write these fields.
     */
    private volatile int refreshInterval;
    private volatile long refreshTimer;
    private volatile boolean loaded;
    private volatile boolean loading;
    private volatile boolean paused;
    private volatile boolean destroyed;
    private volatile boolean viewable;
    /**
     * Set only after a successful report, while trackingImpression marks a report in flight so
     * that calls made meanwhile start no second thread.
     */
    private volatile boolean impressionTracked;
    private volatile boolean trackingImpression;
    private volatile boolean impressionTrackingDisabled;

    public AdClientNativeAd(Context context) {
        this.context = context;
    }

    public void setConfiguration(HashMap<ParamsType, Object> configuration) {
        this.configuration = configuration;
    }

    public void setRenderer(AdClientNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void setClientNativeAdListener(ClientNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The placement key is URL-encoded as UTF-8 and extra is appended as is, so it must begin with
     * &. For example, key "a b" with extra "&event=impression" gives the server URL followed by
     * ?key=a+b&event=impression. A missing key is sent as the text null, because String.valueOf
     * turns null into it.
     */
    private String serverRequest(String extra) throws Exception {
        String key = String.valueOf(configuration.get(ParamsType.AD_PLACEMENT_KEY));
        return configuration.get(ParamsType.AD_SERVER_URL) + "?key=" + URLEncoder.encode(key, "UTF-8") + extra;
    }

    /**
     * Asks the ad server in the background. The listener hears onLoadingAd as the request goes out
     * and again once the ad is loaded, then onReceivedAd; a first load that fails gives
     * onFailedToReceiveAd, a failed refresh keeps the old assets.
     */
    public void load() {
        // A load while one is running, or any load after destroy, is dropped without a callback.
        if (destroyed || loading) {
            return;
        }
        loading = true;
        // Restarting the timer here keeps advanceRefreshTimer from queuing another load while this
        // request is out.
        refreshTimer = 0;
        final String url;
        try {
            url = serverRequest("");
        } catch (Exception e) {
            // Takes the same path as a network failure, with an empty URL for the log.
            finishLoad(null, "", e);
            return;
        }
        if (listener != null) {
            listener.onLoadingAd(this, url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body that is not JSON, or an answer without an assets object, throws here
                    // and ends in the catch; an empty assets object also counts as no ad.
                    JSONObject answer = new JSONObject(HttpFacade.execute(context, new HttpGet(url)));
                    finishLoad(answer.getJSONObject("assets").length() > 0 ? answer : null, url, null);
                } catch (Exception e) {
                    finishLoad(null, url, e);
                }
            }
        }).start();
    }

    private void finishLoad(final JSONObject answer, final String url, final Exception error) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // Cleared before the destroyed check, so the flag never stays set.
                loading = false;
                if (destroyed) {
                    return;
                }
                if (answer == null) {
                    AdClientLog.w(TAG, "no native ad from " + url, error);
                    // Only the view is rechecked; the listener hears nothing about a failed
                    // refresh.
                    if (loaded) {
                        refreshViewState();
                    } else if (listener != null) {
                        listener.onFailedToReceiveAd(AdClientNativeAd.this);
                    }
                    return;
                }
                // Read before loaded is set below, so it tells a refresh from a first load.
                boolean refresh = loaded;
                assets = answer.optJSONObject("assets");
                // A missing refresh_interval gives 0, which turns reloading off in
                // advanceRefreshTimer.
                refreshInterval = answer.optInt("refresh_interval");
                impressionTrackingDisabled = !answer.optBoolean("track_impression", true);
                loaded = true;
                if (listener != null) {
                    listener.onLoadingAd(AdClientNativeAd.this, url);
                    listener.onReceivedAd(AdClientNativeAd.this);
                }
                if (refresh && adView != null) {
                    adView.requestRefresh();
                }
            }
        });
    }

    private void refreshViewState() {
        if (adView != null) {
            adView.refreshViewState();
        }
    }

    /**
     * A named asset of the loaded ad, or "" when it has none.
     */
    public String getAsset(String name) {
        return assets.optString(name);
    }

    public View createAdView(ViewGroup parent) {
        return new AdClientNativeAdView(context, renderer.createContentView(context, parent));
    }

    /**
     * Shows this ad in the view: the renderer fills the content view, and a click on it reaches
     * the listener.
     */
    public void bindView(AdClientNativeAdView view) {
        // The last bound view is the one that refresh, pause, resume and destroy reach.
        adView = view;
        view.setNativeAd(this);
        view.attachContentView();
        renderer.renderAdView(view.getContentView(), this);
        view.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickedAd(AdClientNativeAd.this);
                }
            }
        });
        view.refreshViewState();
    }

    public void clearView(View view) {
        // Clearing any view other than the bound one does nothing.
        if (view == adView) {
            adView.stopViewStateCheck();
            adView = null;
        }
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Reports the impression to the ad server once; a failed report is tried again at the view's
     * next check.
     */
    public void trackImpression(AdClientNativeAdView view) {
        if (impressionTracked || trackingImpression || impressionTrackingDisabled) {
            return;
        }
        trackingImpression = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpFacade.execute(context, new HttpGet(serverRequest("&event=impression")));
                    // Set only on success, so after a failure both flags are false and the next
                    // call tries again.
                    impressionTracked = true;
                    AdClientLog.d(TAG, "impression tracked", null);
                } catch (Exception e) {
                    AdClientLog.w(TAG, "impression not tracked", e);
                }
                // Cleared after impressionTracked is set, so there is no moment when a second
                // report could start.
                trackingImpression = false;
            }
        }).start();
    }

    /**
     * Called each second the view could refresh; reloads when the refresh interval has passed.
     */
    public void advanceRefreshTimer(long millis) {
        // For example, with a refresh interval of 30, the thirtieth call of 1000 ms reaches 30000
        // and queues a load. An interval of 0 never reloads.
        refreshTimer += millis;
        if (refreshInterval > 0 && refreshTimer >= refreshInterval * 1000L) {
            // Reset before posting, so the calls that follow do not queue a second load.
            refreshTimer = 0;
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void pause() {
        paused = true;
        if (adView != null) {
            adView.onPause();
        }
    }

    public void resume() {
        paused = false;
        if (adView != null) {
            adView.onResume();
        }
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        // Drops queued runs such as a pending reload. A finishLoad posted later still runs, but it
        // stops at the destroyed check.
        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.onDestroy();
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isViewable() {
        return viewable;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    public boolean isImpressionTracked() {
        return impressionTracked;
    }

    public boolean isTrackingImpression() {
        return trackingImpression;
    }

    public boolean isImpressionTrackingDisabled() {
        return impressionTrackingDisabled;
    }
}
