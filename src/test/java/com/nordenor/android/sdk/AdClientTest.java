package com.nordenor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.networks.adapters.SmaatoSupport;
import com.nordenor.android.sdk.type.AdNetworkContext;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.nordenor.android.sdk.view.AdClientView;

import adserver.AdServer;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class AdClientTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> events = new ArrayList<>();

    /** Configures and loads the view against a fresh ad server, then waits for count events. */
    <V extends AbstractAdClientView> V load(V view, String key, AdType type, TargetingParams targeting) throws Exception {
        Map<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.AD_SERVER_URL, AdServer.start());
        params.put(ParamsType.AD_PLACEMENT_KEY, key);
        params.put(ParamsType.ADTYPE, type.toString());
        params.put(ParamsType.TARGETING_PARAMS, targeting);
        view.setConfiguration(params);
        view.addClientAdListener(new ClientAdListener() {
            public void onLoadingAd(AbstractAdClientView v, String url) { events.add("loading " + url.replaceAll(".*/", "")); }
            public void onReceivedAd(AbstractAdClientView v) { events.add("received"); }
            public void onFailedToReceiveAd(AbstractAdClientView v) { events.add("failed"); }
            public void onShowAdScreen(AbstractAdClientView v) { events.add("shown"); }
            public void onClosedAd(AbstractAdClientView v) { events.add("closed"); }
        });
        view.load();
        await(2);
        return view;
    }

    void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerShowsNetworkAdWithTargetingThenOpensAndCloses() throws Exception {
        TargetingParams targeting = new TargetingParams();
        targeting.setAge(30);
        targeting.setGender(Gender.FEMALE);
        AdClientView view = load(new AdClientView(activity), "banner", AdType.BANNER_320X50, targeting);
        assertEquals(Arrays.asList("loading ?key=banner&type=BANNER_320X50", "received"), events);
        assertTrue(view.isAdLoaded());
        TextView banner = (TextView) view.getChildAt(0);
        assertEquals("Smaato ad 1100/2100 for {age=30, coppa=false, gender=FEMALE}", banner.getText().toString());
        assertEquals(50, banner.getLayoutParams().height);

        banner.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        await(4);
        assertEquals(Arrays.asList("shown", "closed"), events.subList(2, 4));
        view.destroy();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void bannerTargetingCarriesPlacesWordsAndDeviceLocationWhenPermitted() throws Exception {
        TargetingParams targeting = new TargetingParams();
        targeting.setCity("Lyon");
        targeting.setRegion("Rhone");
        targeting.setKeywords(Arrays.asList("robots", "puzzles"));
        targeting.setSearchQueries(Arrays.asList("robot game"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.75);
        location.setLongitude(4.85);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        AdClientView view = load(new AdClientView(activity), "banner", AdType.BANNER_320X50, targeting);
        assertEquals("Smaato ad 1100/2100 for {city=Lyon, coppa=false, keywords=robots,puzzles, latitude=45.75,"
                + " longitude=4.85, region=Rhone, search=robot game}", ((TextView) view.getChildAt(0)).getText().toString());
    }

    @Test
    public void interstitialShowsOnceLoadedAndIsUsedUpWhenClosed() throws Exception {
        AdClientInterstitial ad = load(new AdClientInterstitial(activity), "interstitial", AdType.INTERSTITIAL, null);
        assertTrue(ad.isAdLoaded());
        ad.show();
        ShadowDialog.getLatestDialog().dismiss();
        await(4);
        assertEquals(Arrays.asList("received", "shown", "closed"), events.subList(1, 4));
        assertFalse(ad.isAdLoaded());

        events.clear();
        load(new AdClientInterstitial(activity), "alert", AdType.INTERSTITIAL, null);
        assertEquals(Arrays.asList("received", "shown"), events.subList(1, 3));
    }

    @Test
    public void unknownPlacementNetworkOrAdSpaceFails() throws Exception {
        for (String key : new String[] {"nothing-here", "other-network", "no-ad-space"}) {
            events.clear();
            AdClientView view = load(new AdClientView(activity), key, AdType.BANNER_320X50, null);
            assertEquals("failed", events.get(1));
            assertFalse(view.isAdLoaded());
        }
    }

    @Test
    public void smaatoRejectsUnsupportedSizeBadFormatAndNonNumericIds() throws Exception {
        JSONObject ids = new JSONObject("{PUBLISHER_ID: '1', ADSPASE_ID: '2'}");
        assertNull(new SmaatoSupport(AdNetworkContext.SMAATO, ids)
                .getProvidedView(activity, AdType.INTERSTITIAL, new AdClientView(activity), false));
        assertThrows(IllegalArgumentException.class, () -> new SmaatoSupport(AdNetworkContext.SMAATO,
                new JSONObject(ids.toString()).put("SMAATO_INTERSTITIAL_TYPE", "alert_banner")));
        assertThrows(NumberFormatException.class, () -> new SmaatoSupport(AdNetworkContext.SMAATO,
                new JSONObject(ids.toString()).put("ADSPASE_ID", "2a")));
    }

    static Object field(String name) throws Exception {
        Field field = HttpFacade.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Empties HttpFacade's static state, as a new process starts. */
    static void newProcess(CookieStore store) throws Exception {
        ((ExecutorService) field("executor")).submit(() -> { }).get();
        store.clear();
        Field initialized = HttpFacade.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    @Test
    public void cookiesAreRestoredByALaterProcess() throws Exception {
        String url = AdServer.start() + "/?key=banner";
        CookieStore store = (CookieStore) field("cookieStore");
        newProcess(store);
        assertTrue(HttpFacade.execute(activity, new HttpGet(url)).contains("SMAATO"));
        String uid = store.getCookies().get(0).getValue();

        newProcess(store);
        HttpFacade.execute(activity, new HttpGet(url));
        assertEquals(uid, store.getCookies().get(0).getValue());
    }
}
