/*
 * Robolectric tests of the Unity bridge's banner and interstitial against a local ad server, plus
 * how age and gender become targeting parameters. Each test records the listener's event names in
 * order and waits for them, since loading ends asynchronously.
 */
package com.dradero.epom_unity_bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AdClientView;
import com.unity3d.player.UnityPlayerActivity;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpomBridgeTest {
    final ViewGroup content = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().findViewById(android.R.id.content);
    final List<String> events = new ArrayList<>();
    /**
     * Everything after the first space is dropped, so events compare by their first word only.
     */
    final IUnityAdListener recorder = EpomExample.listener(e -> events.add(e.replaceAll(" .*", "")));

    /**
     * Blocks until at least count events have arrived, so the lists checked afterwards are
     * complete.
     */
    void await(int count) throws InterruptedException {
        EpomExample.waitFor(() -> events.size() >= count);
    }

    int gravity(int child) {
        // Masks out the horizontal bits so only TOP or BOTTOM is compared.
        return ((FrameLayout.LayoutParams) content.getChildAt(child).getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    @Test
    public void bannerLoadsAtTopReusesItsViewAndLeavesOnDestroy() throws Exception {
        Banner banner = new Banner("banner", AdServer.start(), true, 0, false, false, null, null, recorder);
        banner.load();
        await(2);
        assertTrue(banner.ready());
        // The second load must reuse the banner's view: content still holds two children after
        // both loads.
        banner.load();
        await(4);
        assertEquals(Arrays.asList("loading", "received", "loading", "received"), events);
        assertEquals(2, content.getChildCount());
        AdClientView view = (AdClientView) content.getChildAt(1);
        assertEquals(Gravity.TOP, gravity(1));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);

        banner.destroy();
        assertNull(view.getParent());
        assertFalse(view.isAdLoaded());
        // With the old view detached, index 1 is this new banner's view; built with its third
        // argument false and an empty server, it sits at the bottom.
        new Banner("banner", "", false, 0, false, false, null, null, recorder);
        assertEquals(Gravity.BOTTOM, gravity(1));
    }

    @Test
    public void interstitialIsReadyOnlyOnceBuiltAndLoaded() throws Exception {
        String server = AdServer.start();
        Interstitial[] unity = new Interstitial[1];
        // Building and loading off the main thread, then joining, lets isReady be checked before
        // the load's events arrive.
        Thread thread = new Thread(() -> {
            unity[0] = new Interstitial("interstitial", server, false, false, null, null, recorder);
            unity[0].load();
        });
        thread.start();
        thread.join();
        assertFalse(unity[0].isReady());
        await(2);
        assertTrue(unity[0].isReady());
        unity[0].show();
        // Dismissing the dialog that show opened yields the fourth event, closed.
        ShadowDialog.getLatestDialog().dismiss();
        await(4);
        assertEquals(Arrays.asList("loading", "received", "shown", "closed"), events);
    }

    static TargetingParams targeting(Integer age, String gender) {
        return (TargetingParams) Utils.formStandardParams("k", "u", true, false, age, gender).get(ParamsType.TARGETING_PARAMS);
    }

    @Test
    public void standardParamsTargetOnlyExactGendersAndGivenAge() {
        // Gender matches only in lower case, so "Male" gives none; a missing age gives zero and
        // marks the request as for children.
        assertNull(targeting(null, "Male").getGender());
        assertEquals(0, targeting(null, null).getAge());
        assertTrue(targeting(null, null).isForChildren());
        assertEquals(Gender.MALE, targeting(40, "male").getGender());
        assertEquals(Gender.FEMALE, targeting(40, "female").getGender());
        assertEquals(40, targeting(40, "male").getAge());
    }
}
