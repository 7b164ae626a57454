/*
 * Tests the native AdManager end to end: filling bound views from a served ad, the click-through,
 * refresh timing under pause and resume, a view builder that throws, error reporting, destroy, and
 * the binder's checks. JUnit creates a new instance for each test, so every test gets its own
 * activity, seven-view container, event list and manager from the fields. The ad server starts
 * once per class and is found through a system property. Time is driven in two ways: await runs
 * only the tasks already due, while idle(ms) moves the looper clock forward so that refresh timers
 * fire.
 */
package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.ads.core.AdLoaderCore;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.nativeads.NativeViewBinder;

import adserver.AdServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The loader reads the ad server URL from this system property.
        System.setProperty(AdLoaderCore.SERVER_PROPERTY, AdServer.start());
    }

    /** Shows a container of title, description, highlight, call to action, expiration text
     * (ids 1-5), image and icon (6, 7). */
    static LinearLayout layout(Activity activity) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        for (int id = 1; id <= 7; id++) {
            // Ids 1 to 5 are TextViews and ids 6 and 7 are ImageViews, each 200 by 40, matching
            // the mapper ids used in binder().
            View view = id <= 5 ? new TextView(activity) : new ImageView(activity);
            view.setId(id);
            container.addView(view, new LinearLayout.LayoutParams(200, 40));
        }
        activity.setContentView(container);
        return container;
    }

    static NativeViewBinder binder(View container) {
        return new NativeViewBinder.Builder().setContainer(container).setMapper(
                new NativeAdViewMapper.Builder().setTitleId(1).setDescriptionId(2).setHighlightId(3)
                        .setCallToActionId(4).setExpirationTextId(5).setImageId(6).setIconId(7).build())
                .build();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Runs only the tasks already due and does not advance the clock, so no refresh timer
            // fires while waiting.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    static void idle(long ms) {
        // Advancing the looper clock runs any delayed tasks that fall due, and this is how the
        // tests reach refresh deadlines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final LinearLayout container = layout(activity);
    final List<String> events = new ArrayList<>();
    final AdManagerListener listener = new AdManagerListener() {
        @Override public void onAdViewReady(AdManager m) { events.add("ready"); }
        @Override public void onAdError(AdManager m, AdError e) { events.add("error " + e); }
        @Override public void onAdLeftApplication(AdManager m) { events.add("left"); }
    };
    final AdManager manager = AdManagerFactory.createNativeAdManager(binder(container), AdType.NATIVE, listener);

    void awaitReady(int count) throws InterruptedException {
        // Accepts at least count events and then requires that the manager reports an ad as
        // loaded.
        await(() -> events.size() >= count);
        assertTrue(manager.isLoaded());
    }

    /** Gives a request that may have started time to answer, then checks the readies so far. */
    void assertReadies(int count) throws InterruptedException {
        // 300 ms of real time lets a network answer that is already on its way arrive, and the
        // idle delivers it before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(events.toString(), count, events.size());
    }

    @Test
    public void loadsServedAdIntoViewsAndTapOpensClickThrough() throws Exception {
        manager.setAdUnitId("native-1");
        manager.loadAd(activity);
        // A second loadAd while the first is pending still ends with a single ready event, as the
        // final event list shows.
        manager.loadAd(activity);
        awaitReady(1);
        assertEquals("Cute Robot", ((TextView) container.findViewById(1)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(4)).getText().toString());
        await(() -> bitmap(container.findViewById(6)) != null);
        assertEquals(120, bitmap(container.findViewById(6)).getWidth());

        // Clicking the container starts an activity whose URL ends with the ad's store path, and
        // the listener hears left.
        container.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/store/cute-robot"));
        assertEquals(List.of("ready", "left"), events);
    }

    @Test
    public void refreshWaitsIntervalFromLastCompletionAndPauseKeepsTimeLeft() throws Exception {
        manager.setAdUnitId("native-1");
        manager.loadAd(activity);
        awaitReady(1);
        // This shows the refresh interval counts only unpaused time. There are 10 s before the
        // pause and 9.9 s after the resume, 19.9 s in all, which gives no refresh. Another 0.2 s
        // passes 20 s and yields the second ready.
        idle(10000);
        manager.pause();
        idle(60000);
        manager.resume();
        idle(9900);
        assertReadies(1);
        idle(200);
        awaitReady(2);

        // The answer may land anywhere in the last idle(200), so the margins are wider here.
        idle(10000);
        // An explicit loadAd 10 s after the last completion does not load at once. After 19.5 s
        // there are still two readies, and at 20.5 s there is a third.
        manager.loadAd(activity);
        idle(9500);
        assertReadies(2);
        idle(1000);
        awaitReady(3);

        // a refresh whose reload fails at once schedules the next, which pause() stops
        manager.setType(null);
        idle(20000);
        assertEquals("error INVALID_REQUEST", events.get(3));
        manager.pause();
        idle(60000);
        // No further events arrive over 60 s after the pause, so the failed refresh's follow-up
        // timer was stopped.
        assertEquals(4, events.size());
    }

    @Test
    public void failingViewIsReportedAndLaterLoadsRequestAgain() throws Exception {
        // A builder that throws makes each loadAd report INTERNAL_ERROR, and the failed view does
        // not block later load attempts.
        AdManager failing = new AdManager(new AdViewManagerBuilder() {
            @Override public AdViewManager build() { throw new IllegalStateException("no view"); }
        }, AdType.NATIVE, null, listener);
        failing.setAdUnitId("native-1");
        failing.loadAd(activity);
        await(() -> events.size() == 1);
        failing.loadAd(activity);
        await(() -> events.size() == 2);
        assertEquals(List.of("error INTERNAL_ERROR", "error INTERNAL_ERROR"), events);
        failing.setAdManagerListener(null);
        // With the listener removed, the load adds no events and does not throw.
        failing.loadAd(activity);
        assertReadies(2);
    }

    @Test
    public void errorsReachListenerAndDestroyRefusesLoads() throws Exception {
        manager.setAdUnitId("no-such-unit");
        manager.loadAd(activity);
        await(() -> events.contains("error INVALID_REQUEST"));
        // 30 s of clock time pass before the valid unit is requested.
        idle(30000);
        manager.setAdUnitId("native-1");
        manager.loadAd(activity);
        await(() -> events.contains("ready"));
        manager.destroy();
        assertEquals(View.GONE, container.getVisibility());
        // A load after destroy reports INVALID_REQUEST before the next line, without any waiting,
        // and the container is already GONE.
        manager.loadAd(activity);
        assertEquals(List.of("error INVALID_REQUEST", "ready", "error INVALID_REQUEST"), events);
    }

    @Test
    public void binderNeedsContainerAndTitleInsideIt() {
        TextView title = container.findViewById(1);
        assertEquals(title, binder(container).getTitle());
        new NativeViewBinder.Builder().setContainer(container).setTitle(title).build();
        // Build must refuse each of these: no container, no title, a title outside the container,
        // and an icon outside the container.
        for (NativeViewBinder.Builder bad : List.of(
                new NativeViewBinder.Builder().setTitle(title),
                new NativeViewBinder.Builder().setContainer(container),
                new NativeViewBinder.Builder().setContainer(container).setTitle(new TextView(activity)),
                new NativeViewBinder.Builder().setContainer(container).setTitle(title)
                        .setIcon(new ImageView(activity)))) {
            try {
                bad.build();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
