/*
 * Callers set the configuration, then call load. load builds the request URL from the map, tells
 * the listeners, fetches on a new thread and posts the answer to the main handler, where onAnswer
 * turns the network name into an adapter for startAd. Network code then reports through
 * onReceivedAd, onFailedToReceiveAd, onShowAdScreen and onClosedAd, which keep adLoaded in step
 * and fan out to the listeners. destroy drops pending posts, and any answer that still arrives
 * later starts no ad.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.location.LocationProvider;
import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.networks.adapters.AbstractAdNetworkAdapter;
import com.nordenor.android.sdk.type.AdNetworkContext;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the ad views: asks the ad server which network serves the configured placement, starts
 * that network's ad and passes its events to every {@link ClientAdListener} on the main thread.
 */
public abstract class AbstractAdClientView extends RelativeLayout {
    private static final String TAG = "AdClientSDK";

    /**
     * Copy-on-write, so a listener added while the callbacks loop runs causes no
     * ConcurrentModificationException.
     */
    private final List<ClientAdListener> listeners = new CopyOnWriteArrayList<>();
    private final ParamParser paramParser = new ParamParser();
    /**
     * Bound to the main looper, so posted answers and reloads run on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a write made on one thread is seen by isAdLoaded callers on other threads.
     */
    protected volatile boolean adLoaded;
    /**
     * Set by destroy and checked in onAnswer, because the worker thread can still post its answer
     * after removeCallbacksAndMessages has run.
     */
    private boolean destroyed;

    /** The configuration map and the targeting in it. */
    public static class ParamParser {
        /**
         * Replaced as a whole by setConfiguration; getParams returns this live map, so edits made
         * through it change what the next load sends.
         */
        private Map<ParamsType, Object> params = new HashMap<>();

        public Map<ParamsType, Object> getParams() {
            return params;
        }

        public TargetingParams getTargetingParams() {
            // Null when absent; a value of another type throws ClassCastException.
            return (TargetingParams) params.get(ParamsType.TARGETING_PARAMS);
        }
    }

    public AbstractAdClientView(Context context) {
        super(context);
        // Only the application context goes to LocationProvider, so it does not keep this view's
        // activity.
        LocationProvider.getInstance().setContext(context.getApplicationContext());
    }

    public static String getUserAgent() {
        return "AdClientSDK (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public ParamParser getParamParser() {
        return paramParser;
    }

    public void setConfiguration(Map<ParamsType, Object> params) {
        // Copies the caller's map, so the caller's later changes do not reach this view.
        paramParser.params = new HashMap<>(params);
    }

    public void addClientAdListener(ClientAdListener listener) {
        listeners.add(listener);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /** Asks the ad server on a worker thread, then starts the named network's ad. */
    public void load() {
        Map<ParamsType, Object> params = paramParser.getParams();
        final String url;
        try {
            // Only the key is URL-encoded; a missing entry becomes the text "null". Example: key
            // "a b" with ADTYPE BANNER_320X50 gives <server>/?key=a+b&type=BANNER_320X50.
            url = params.get(ParamsType.AD_SERVER_URL) + "/?key="
                    + URLEncoder.encode(String.valueOf(params.get(ParamsType.AD_PLACEMENT_KEY)), "UTF-8")
                    + "&type=" + params.get(ParamsType.ADTYPE);
        } catch (IOException e) {
            // UTF-8 is always supported, so this path does not occur in practice.
            throw new IllegalStateException(e);
        }
        for (ClientAdListener listener : listeners) {
            // Listeners hear the URL on the calling thread, before the request starts.
            listener.onLoadingAd(this, url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure leaves the answer null, and onAnswer then takes its failure path
                // when parsing it.
                String answer = null;
                try {
                    answer = HttpFacade.execute(getContext(), new HttpGet(url));
                } catch (Exception e) {
                    AdClientLog.w(TAG, "Ad request failed", e);
                }
                final String result = answer;
                // Posting back to the main handler means onAnswer and startAd touch views only on
                // the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(result);
                    }
                });
            }
        }).start();
    }

    private void onAnswer(String answer) {
        if (destroyed) {
            return;
        }
        try {
            // The answer names the network and its custom parameters; no fill names none.
            JSONObject json = new JSONObject(answer);
            // An unknown network name makes valueOf throw, which the catch below reports as no ad.
            // A matching answer looks like {"network":"SMAATO","params":{...}}.
            AdNetworkContext network = AdNetworkContext.valueOf(json.getString("network"));
            // ADTYPE may hold an AdType or its name; String.valueOf gives the name in both cases,
            // because AdType keeps the default toString.
            AdType adType = AdType.valueOf(String.valueOf(paramParser.getParams().get(ParamsType.ADTYPE)));
            startAd(network.createAdapter(json.getJSONObject("params")), adType);
        } catch (Exception e) {
            AdClientLog.w(TAG, "No ad: " + answer, e);
            onFailedToReceiveAd();
        }
    }

    /** Starts the network's ad, whose events come back through the methods below. */
    protected abstract void startAd(AbstractAdNetworkAdapter adapter, AdType adType) throws Exception;

    public void destroy() {
        destroyed = true;
        adLoaded = false;
        // Removes pending posts, including a queued onAnswer.
        handler.removeCallbacksAndMessages(null);
    }

    public void onReceivedAd() {
        // Set before notifying, so listeners that call isAdLoaded see true.
        adLoaded = true;
        for (ClientAdListener listener : listeners) {
            listener.onReceivedAd(this);
        }
    }

    public void onFailedToReceiveAd() {
        // Cleared before notifying, so a banner that fails on reload no longer reports itself as
        // loaded.
        adLoaded = false;
        for (ClientAdListener listener : listeners) {
            listener.onFailedToReceiveAd(this);
        }
    }

    public void onShowAdScreen() {
        for (ClientAdListener listener : listeners) {
            listener.onShowAdScreen(this);
        }
    }

    public void onClosedAd() {
        for (ClientAdListener listener : listeners) {
            listener.onClosedAd(this);
        }
    }
}
