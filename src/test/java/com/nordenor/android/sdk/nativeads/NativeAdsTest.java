/*
 * Exercises the native ad manager, the placement table and the placer helper against a local ad
 * server. It shares a renderer that shows "AD " plus the ad's title, a config builder, a polling
 * waitFor, and an Events recorder that the load helper registers and then waits on until an ad is
 * received or fails. The refresh test uses a separate HttpServer that numbers each ad it serves,
 * so the shown titles reveal how many fetches took place. NativeAdsExample reuses RENDERER, config
 * and waitFor.
 */
package com.nordenor.android.sdk.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenor.android.sdk.type.ParamsType;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    /**
     * The renderer builds a plain TextView for each ad and fills it with "AD " plus the ad's title
     * asset. Tests identify ad rows by this prefix.
     */
    static final AdClientNativeAdRenderer RENDERER = new AdClientNativeAdRenderer() {
        @Override
        public View createContentView(Context context, ViewGroup parent) {
            return new TextView(context);
        }

        @Override
        public void renderAdView(View contentView, AdClientNativeAd nativeAd) {
            ((TextView) contentView).setText("AD " + nativeAd.getAsset("title"));
        }
    };

    /**
     * The server URL comes from AdServer.start(). The placement key selects the ad: "native"
     * yields a fill, and "unknown" is used for the no-fill case.
     */
    static HashMap<ParamsType, Object> config(String key) throws Exception {
        HashMap<ParamsType, Object> config = new HashMap<>();
        config.put(ParamsType.AD_SERVER_URL, adserver.AdServer.start());
        config.put(ParamsType.AD_PLACEMENT_KEY, key);
        return config;
    }

    /**
     * Polls up to 800 times. Each round advances the main looper clock by 10 ms and sleeps 10 ms
     * of real time, so delayed tasks and network threads both make progress. That allows about 8 s
     * in all, and the final assert fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Records the events of the ads it hears about. */
    static class Events implements ClientNativeAdListener {
        final List<String> events = new ArrayList<>();
        /**
         * Holds the ad from the latest received or failed callback; load() treats a non-null value
         * as the load being finished.
         */
        AdClientNativeAd ad;

        /**
         * Clicks are not recorded.
         */
        public void onClickedAd(AdClientNativeAd nativeAd) {
        }

        public void onFailedToReceiveAd(AdClientNativeAd nativeAd) {
            ad = nativeAd;
            events.add("failed");
        }

        public void onLoadingAd(AdClientNativeAd nativeAd, String message) {
            events.add("loading");
        }

        public void onReceivedAd(AdClientNativeAd nativeAd) {
            ad = nativeAd;
            events.add("received");
        }
    }

    static Events load(AdClientNativeAdsManager manager) throws Exception {
        Events events = new Events();
        manager.loadNativeAd(events);
        waitFor(() -> events.ad != null);
        return events;
    }

    @Test
    public void managerLoadsAdThenPausesResumesAndDestroysIt() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdClientNativeAdsManager manager = new AdClientNativeAdsManager(activity, config("native"), RENDERER);
        Events events = load(manager);
        // A successful load is expected to report loading twice before it reports received.
        assertEquals("[loading, loading, received]", events.events.toString());
        manager.pause();
        // Pause and resume on the manager are expected to reach the ad it loaded.
        assertTrue(events.ad.isPaused());
        manager.resume(activity);
        assertFalse(events.ad.isPaused());
        manager.destroy();
        assertTrue(events.ad.isDestroyed());
    }

    @Test
    public void failedLoadsDestroyTheAd() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Events noFill = load(new AdClientNativeAdsManager(activity, config("unknown"), RENDERER));
        assertEquals("[loading, failed]", noFill.events.toString());
        assertTrue(noFill.ad.isDestroyed());
        // With a null renderer the load fails without any loading event.
        Events noRenderer = load(new AdClientNativeAdsManager(activity, config("native"), null));
        assertEquals("[failed]", noRenderer.events.toString());
        assertTrue(noRenderer.ad.isDestroyed());
    }

    /** Serves a native ad refreshed each second, titled with the count of ads served. */
    static String countingServer() throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL carries the actual port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger served = new AtomicInteger();
        server.createContext("/", exchange -> {
            // Requests whose query contains "event=" get an empty JSON body and do not advance the
            // counter. Every other request gets an ad with a one-second refresh interval, titled
            // "Run 1", "Run 2" and so on in fetch order.
            byte[] body = (exchange.getRequestURI().getQuery().contains("event=") ? "{}"
                    : "{assets: {title: 'Run " + served.incrementAndGet() + "'}, refresh_interval: 1}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void shownAdBecomesViewableTracksOneImpressionAndKeepsRefreshing() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HashMap<ParamsType, Object> config = config("native");
        config.put(ParamsType.AD_SERVER_URL, countingServer());
        Events events = load(new AdClientNativeAdsManager(activity, config, RENDERER));
        AdClientNativeAd ad = events.ad;
        // The ad view is created without a parent, bound to the ad and made the whole content of
        // the activity, so it is on screen.
        AdClientNativeAdView view = (AdClientNativeAdView) ad.createAdView(null);
        ad.bindView(view);
        activity.setContentView(view);
        long start = System.currentTimeMillis();
        waitFor(ad::isViewable);
        // The ad is expected to need more than one second of real time on screen before it counts
        // as viewable.
        assertTrue(System.currentTimeMillis() - start > 1000);
        for (String title : new String[] {"AD Run 2", "AD Run 3"})
            waitFor(() -> ((TextView) view.getContentView()).getText().toString().equals(title));
        // Each load adds three events: the first load gives entries 0 to 2, Run 2 gives 3 to 5,
        // and Run 3 gives 6 to 8.
        assertEquals("[loading, loading, received]", events.events.subList(6, 9).toString());
        // Only one impression is logged even though the ad was refreshed twice while it was
        // viewable.
        assertEquals(1, ShadowLog.getLogsForTag("AdClientSDKNativeAd").stream()
                .filter(log -> log.msg.equals("impression tracked")).count());
        ad.destroy();
    }

    @Test
    public void placementTableConvertsPositionsAroundPlacedAds() {
        // Fixed position 1 with a repeat interval of 3 makes 1, 4, 7 and so on the insertion
        // positions.
        AdPlacementTable table = AdPlacementTable.fromClientPositioning(
                new AdClientNativeAdPositioning.ClientPositioning().addFixedPosition(1).enableRepeatingPositions(3));
        assertTrue(table.isInsertionPosition(1));
        table.placeAd(1, new AdClientNativeAd(null));
        // Once an ad is placed at 1, the next insertion position after it is 4.
        assertEquals(4, table.nextInsertionPosition(1));
        table.placeAd(4, new AdClientNativeAd(null));
        // content items before, at and after the placed ads
        assertEquals(0, table.getAdjustedPosition(0));
        // With ads at 1 and 4 the rows read: item 0, ad, item 1, item 2, ad, item 3. So item 1
        // sits at row 2 and item 3 at row 5.
        assertEquals(2, table.getAdjustedPosition(1));
        assertEquals(5, table.getAdjustedPosition(3));
        // An ad row has no item index and maps to -1.
        assertEquals(-1, table.getOriginalPosition(1));
        assertEquals(3, table.getOriginalPosition(5));
        // One item gives 1 row, because the ad at 1 is counted only when an item follows it. Two
        // items give 3 rows (item, ad, item).
        assertEquals(1, table.getAdjustedCount(1));
        assertEquals(3, table.getAdjustedCount(2));
        // Six rows, less the two ads, leave four items.
        assertEquals(4, table.getOriginalCount(6));
    }

    @Test
    public void placerHelperPlacesAdsAtPositionsAndRemovesThem() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdClientNativeAdPlacerHelper helper = new AdClientNativeAdPlacerHelper(activity,
                new AdClientNativeAdPositioning.ClientPositioning().addFixedPosition(1).enableRepeatingPositions(3));
        List<String> events = new ArrayList<>();
        helper.setAdLoadedListener(new AdClientNativeAdLoadedListener() {
            public void onAdLoaded(int position) {
                events.add("+" + position);
            }

            public void onAdRemoved(int position) {
                events.add("-" + position);
            }
        });
        // Eight items leave room for ads at 1, 4, 7 and 10.
        helper.setItemCount(8);
        helper.loadAds(config("native"), RENDERER);
        // loadAds fills the first two slots, 1 and 4, by itself.
        waitFor(() -> events.size() == 2);
        // Placing ads in rows 5 to 12 adds the slots at 7 and 10.
        helper.placeAdsInRange(5, 12);
        waitFor(() -> events.size() == 4);
        assertEquals("[+1, +4, +7, +10]", events.toString());
        // Eight items plus four ads make twelve rows.
        assertEquals(12, helper.getAdjustedCount(8));
        AdClientNativeAdView adView = (AdClientNativeAdView) helper.getAdView(4, null, null);
        // The text is the renderer's "AD " prefix followed by the served title.
        assertEquals("AD Robot Run", ((TextView) adView.getContentView()).getText().toString());
        // The range is in items. The ads at 4, 7 and 10 come before items 2, 4 and 6, so three are
        // removed.
        assertEquals(3, helper.removeAdsInRange(2, 7));
        helper.clearAds();
        // Removals are reported from the highest position down. The three from removeAdsInRange
        // come first, then clearAds takes the ad at 1.
        assertEquals("[+1, +4, +7, +10, -10, -7, -4, -1]", events.toString());
        assertFalse(helper.isAd(1));
    }
}
