/*
 * Robolectric tests for the Unity bridge to YouAPPi ads: a player activity is created, bridge
 * calls run on a separate thread as Unity makes them, and the main looper is idled so work the
 * bridges post runs. Listeners are dynamic proxies that write every call as text, so whole
 * callback sequences are compared as one string. Readiness is false until the posted init has run,
 * and each ad is expected to be ready once and used up by show.
 */
package com.solrarel.youappi_bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrarel.youappi_bridge.Interstitial.Interstitial;
import com.solrarel.youappi_bridge.InterstitialVideo.InterstitialVideo;
import com.solrarel.youappi_bridge.Rewarded.IRewardedListener;
import com.solrarel.youappi_bridge.Rewarded.Rewarded;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Ads first: isReady() is checked before anything has initialised YouAPPi. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class YouAppiBridgeTest {

    /** Unity's C# listeners: every call goes to out as "name method[args]". */
    static <T> T listener(Class<T> type, String name, Consumer<String> out) {
        // Every method, including equals, hashCode and toString, reaches this handler and gets
        // null back. That suits void methods only; a primitive return type would throw
        // NullPointerException. With arguments the text is, for example, "card
        // onAvailabilityChanged[true]".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            out.accept(name + " " + m.getName() + (a == null ? "" : Arrays.toString(a)));
            return null;
        }));
    }

    /** Unity calls from its own thread, so the bridges post to the UI thread. */
    static void onUnityThread(Runnable unity) throws InterruptedException {
        // join waits for the code to finish and makes its writes visible to the test. An exception
        // thrown there goes to the thread's uncaught handler, not to JUnit, so only a later
        // assertion notices it.
        Thread thread = new Thread(unity);
        thread.start();
        thread.join();
    }

    @Test
    public void adsAreReadyAfterInitThenShowAndForwardEveryCallback() throws Exception {
        // setup drives the activity through creation, which in the stub sets
        // UnityPlayer.currentActivity for the bridges.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        List<String> calls = new ArrayList<>();
        // Arrays let the lambda on the other thread hand results back, since it cannot assign
        // local variables.
        BaseAdBridge[] ads = new BaseAdBridge[3];
        boolean[] ready = new boolean[3];
        onUnityThread(() -> {
            YouAppiBridge.init("token");
            ads[0] = new Interstitial(listener(IRewardedListener.class, "card", calls::add));
            ads[1] = new InterstitialVideo(listener(IRewardedListener.class, "video", calls::add));
            ads[2] = new Rewarded(listener(IRewardedListener.class, "rewarded", calls::add));
            for (int i = 0; i < 3; i++) ready[i] = ads[i].isReady();
        });
        // All three are false: init and the loads were posted to the main thread and have not run
        // yet.
        assertArrayEquals(new boolean[3], ready);
        // Idling runs the posted work. Each ad's init success and availability are expected in
        // creation order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[card onInitSuccess, card onAvailabilityChanged[true], video onInitSuccess, video onAvailabilityChanged[true], "
                + "rewarded onInitSuccess, rewarded onAvailabilityChanged[true]]", calls.toString());
        calls.clear();
        for (BaseAdBridge ad : ads) {
            assertTrue(ad.isReady());
            ad.show();
            assertFalse(ad.isReady());
        }
        // A card reports only show and close. The video ads add start and end, and only the
        // rewarded one reports onRewarded, before close.
        assertEquals("[card onCardShow, card onCardClose, card onAvailabilityChanged[false], video onCardShow, "
                + "video onVideoStart, video onVideoEnd, video onCardClose, video onAvailabilityChanged[false], "
                + "rewarded onCardShow, rewarded onVideoStart, rewarded onVideoEnd, rewarded onRewarded, "
                + "rewarded onCardClose, rewarded onAvailabilityChanged[false]]", calls.toString());
    }

    @Test
    public void initWithLoggingPassesSdkLogLines() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        List<String> lines = new ArrayList<>();
        onUnityThread(() -> {
            YouAppiBridge.init("token");
            YouAppiBridge.enableYouAPPiLogging(listener(ILoggingListener.class, "", lines::add));
        });
        shadowOf(Looper.getMainLooper()).idle();
        // An empty proxy name leaves the leading space, and each line arrives as log with its tag
        // and message as arguments.
        assertEquals(" log[YouAPPi, init com.dradero.cuterobot.l1]", lines.get(0));
        assertEquals(" log[YouAPPi, rewardedVideoAd preloaded]", lines.get(3));
    }
}
