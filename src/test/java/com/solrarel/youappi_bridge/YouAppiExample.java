/*
 * Runs the same flow as the bridge test but prints every callback and log line to standard output
 * instead of asserting. From a Unity-style thread it initialises, enables logging, creates the
 * three ads and prints their readiness before the looper has run. Then, for each ad, it prints
 * readiness, shows the ad from another thread and idles the looper so the callbacks print. It
 * fails only if something throws.
 */
package com.solrarel.youappi_bridge;

import static com.solrarel.youappi_bridge.YouAppiBridgeTest.listener;
import static com.solrarel.youappi_bridge.YouAppiBridgeTest.onUnityThread;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrarel.youappi_bridge.Interstitial.Interstitial;
import com.solrarel.youappi_bridge.InterstitialVideo.InterstitialVideo;
import com.solrarel.youappi_bridge.Rewarded.IRewardedListener;
import com.solrarel.youappi_bridge.Rewarded.Rewarded;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity's part with the YouAPPi bridge, printing every callback: README.md names the command. */
@RunWith(RobolectricTestRunner.class)
public class YouAppiExample {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        BaseAdBridge[] ads = new BaseAdBridge[3];
        onUnityThread(() -> {
            YouAppiBridge.init("token");
            YouAppiBridge.enableYouAPPiLogging(listener(ILoggingListener.class, "logging", System.out::println));
            ads[0] = new Interstitial(listener(IRewardedListener.class, "interstitial", System.out::println));
            ads[1] = new InterstitialVideo(listener(IRewardedListener.class, "video", System.out::println));
            ads[2] = new Rewarded(listener(IRewardedListener.class, "rewarded", System.out::println));
            // Printed before the main looper is idled, so init has not yet run when isReady is
            // asked.
            for (BaseAdBridge ad : ads) System.out.println("isReady before init: " + ad.isReady());
        });
        shadowOf(Looper.getMainLooper()).idle();
        for (BaseAdBridge ad : ads) {
            System.out.println("== " + ad.getClass().getSimpleName() + " isReady: " + ad.isReady() + ", show");
            // Unlike the test, show runs on its own thread, so whatever it posts appears only at
            // the following idle.
            onUnityThread(ad::show);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
