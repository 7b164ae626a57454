/*
 * load checks the request and builds the URL on the calling thread, then downloads and parses on
 * ThreadPool's background thread. Every outcome, errors included, reaches the callback through
 * ThreadPool.executeInMain. The config, when present, is delivered before the ad or the error. A
 * missing ad is reported as INVALID_REQUEST, and failures in download or parsing are mapped by
 * AdError.fromThrowable.
 */
package com.nornera.android.ads.core;

import android.net.Uri;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.ThreadPool;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Requests ads from the ad server, whose base URL is the system property {@value #SERVER_PROPERTY}:
 * {@code GET <server>/?key=<ad unit id>&type=<ad type>} plus the user profile's entries, answered
 * by {@code {"config": {"refreshInterval": <ms>}, "ad": {...}}}, or {@code {}} when the server has
 * no ad for the unit. The callback hears the answer on the main thread.
 */
public class AdLoaderCore {

    public static final String SERVER_PROPERTY = "nornera.ads.server";

    private static final int TIMEOUT_MS = 15000;

    public static void load(final RequestCallback<Advertisement, AdConfig> callback) {
        AdRequest request = callback.getRequest().getAdRequest();
        String server = System.getProperty(SERVER_PROPERTY);
        // The request is checked before the server, so a bad request gives INVALID_REQUEST even
        // when no server is set.
        if (request == null || request.getAdUnitId() == null
                || callback.getRequest().getType() == null) {
            deliverError(callback, AdError.INVALID_REQUEST);
            return;
        }
        if (server == null) {
            DevLogger.e("No ad server is set in the system property " + SERVER_PROPERTY);
            deliverError(callback, AdError.INTERNAL_ERROR);
            return;
        }
        // Example: NATIVE becomes "native".
        String type = callback.getRequest().getType().name().toLowerCase(Locale.US);
        // path("/") replaces any path in the server URL, so only its scheme, host and port are
        // kept.
        Uri.Builder uri = Uri.parse(server).buildUpon().path("/")
                .appendQueryParameter("key", request.getAdUnitId())
                .appendQueryParameter("type", type);
        if (request.getUserProfile() != null) {
            for (Map.Entry<String, ?> entry : request.getUserProfile().getValues().entrySet()) {
                // Each value is sent as its String.valueOf text, so a null value is sent as
                // "null".
                uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        final String url = uri.build().toString();
        ThreadPool.executeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-200 response throws IOException, which becomes INVALID_RESOURCE;
                    // malformed JSON is not an I/O error and becomes INTERNAL_ERROR.
                    JSONObject answer = new JSONObject(new String(
                            BitmapRequestFactory.download(url, TIMEOUT_MS), StandardCharsets.UTF_8));
                    JSONObject configJson = answer.optJSONObject("config");
                    // A config without refreshInterval makes getLong throw, so the whole answer
                    // fails even when an ad is present.
                    final AdConfig config = configJson == null ? null
                            : new AdConfig(configJson.getLong("refreshInterval"));
                    // The empty answer {} has no ad and ends in INVALID_REQUEST.
                    final Advertisement ad = !answer.has("ad") ? null
                            : Advertisement.fromJson(answer.getJSONObject("ad"));
                    ThreadPool.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            // The config is reported even when the answer carries no ad.
                            if (config != null) {
                                callback.onConfigLoaded(config);
                            }
                            if (ad != null) {
                                callback.onSuccess(ad);
                            } else {
                                DevLogger.w("No ad for " + url);
                                callback.onError(AdError.INVALID_REQUEST);
                            }
                        }
                    });
                } catch (Exception e) {
                    DevLogger.w("Ad request " + url + " failed: " + e);
                    deliverError(callback, AdError.fromThrowable(e));
                }
            }
        });
    }

    private static void deliverError(final RequestCallback<?, ?> callback, final AdError error) {
        // Errors also go through the main thread, so the callback never runs synchronously inside
        // load.
        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
