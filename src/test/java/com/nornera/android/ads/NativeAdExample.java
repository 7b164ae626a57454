/*
 * Loads a served native ad into a seven-view layout and prints the text and image sizes that end
 * up in it. It then loads an unknown unit with a fresh manager on the same binder. The layout,
 * binder, server start and polling helpers come from NativeAdManagerTest. A listener prints each
 * callback and appends it to a list that the waits count.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.ads.nativeads.NativeViewBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An app's part: a native ad layout, an AdManager from the factory, a served ad, an unknown unit. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {

    @Test
    public void run() throws Exception {
        // This class has no @BeforeClass of its own, so it sets the server property itself before
        // any manager loads.
        NativeAdManagerTest.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = NativeAdManagerTest.layout(activity);
        NativeViewBinder binder = NativeAdManagerTest.binder(container);
        List<String> events = new ArrayList<>();
        AdManagerListener listener = new AdManagerListener() {
            @Override public void onAdViewReady(AdManager m) { print(events, "onAdViewReady"); }
            @Override public void onAdError(AdManager m, AdError e) { print(events, "onAdError " + e); }
            @Override public void onAdLeftApplication(AdManager m) { print(events, "onAdLeftApplication"); }
        };
        AdManager manager = AdManagerFactory.createNativeAdManager(binder, AdType.NATIVE, listener);
        manager.setAdUnitId("native-1");
        manager.loadAd(activity);
        // The ready callback can arrive before the image and icon downloads finish, so the wait
        // also requires both bitmaps.
        NativeAdManagerTest.await(() -> events.size() == 1 && NativeAdManagerTest.bitmap(binder.getImage()) != null
                && NativeAdManagerTest.bitmap(binder.getIcon()) != null);
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            // The wait above ensures both image views have bitmaps, so only the text views reach
            // the TextView cast.
            Bitmap bitmap = view instanceof ImageView ? NativeAdManagerTest.bitmap((ImageView) view) : null;
            System.out.println(bitmap == null ? "text: " + ((TextView) view).getText()
                    : "image: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        manager.destroy();

        // A new manager is created because the previous one was destroyed. It reuses the same
        // binder and views.
        manager = AdManagerFactory.createNativeAdManager(binder, AdType.NATIVE, listener);
        manager.setAdUnitId("no-such-unit");
        manager.loadAd(activity);
        // The unknown unit is expected to produce exactly one more listener event.
        NativeAdManagerTest.await(() -> events.size() == 2);
    }

    static void print(List<String> events, String event) {
        System.out.println("listener: " + event);
        events.add(event);
    }
}
