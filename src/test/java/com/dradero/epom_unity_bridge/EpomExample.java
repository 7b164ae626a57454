package com.dradero.epom_unity_bridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Does Unity's part: runs its player activity and drives the bridge's banner and interstitial. */
@RunWith(RobolectricTestRunner.class)
public class EpomExample {

    /** Unity's side of the listener: each event goes to out. */
    static IUnityAdListener listener(Consumer<String> out) {
        return new IUnityAdListener() {
            public void onLoadingAd(String url) { out.accept("loading " + url); }
            public void onReceivedAd() { out.accept("received"); }
            public void onFailedToReceiveAd() { out.accept("failed"); }
            public void onShowAdScreen() { out.accept("shown"); }
            public void onCloseAd() { out.accept("closed"); }
        };
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        String server = AdServer.start();
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);

        Banner banner = new Banner("banner", server, true, 30, false, false, 25, "female", listener(e -> System.out.println("banner: " + e)));
        banner.load();
        waitFor(banner::ready);
        ViewGroup view = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) view.getLayoutParams();
        System.out.println("banner ready: " + banner.ready() + "; " + view.getClass().getSimpleName()
                + " on the activity's content at the "
                + ((place.gravity & Gravity.TOP) == Gravity.TOP ? "top" : "bottom") + ", showing \"" + ((TextView) view.getChildAt(0)).getText() + "\"");

        Interstitial interstitial = new Interstitial("interstitial", server, false, false, null, null, listener(e -> System.out.println("interstitial: " + e)));
        System.out.println("interstitial ready before load: " + interstitial.isReady());
        interstitial.load();
        waitFor(interstitial::isReady);
        System.out.println("interstitial ready: " + interstitial.isReady());
        interstitial.show();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        banner.destroy();
        System.out.println("banner destroyed; still on screen: " + (view.getParent() != null));
    }
}
