package com.dradero.sweet_pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.elnezo.cuebiqsdk.model.wrapper.Auth;
import com.elnezo.cuebiqsdk.model.wrapper.EventRequest;
import com.sweetpricing.dynamicpricing.Properties;
import com.sweetpricing.dynamicpricing.Traits;
import com.sweetpricing.dynamicpricing.Variant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PricingTest {

    static UnityBridge init(String key) {
        Traits traits = new Traits();
        traits.put("userId", "u1");
        return UnityBridge.init(RuntimeEnvironment.getApplication(), key, traits);
    }

    /** Fetches a placement; answers {what the callback got, the looper it ran on}. */
    static Object[] fetch(UnityBridge bridge, int placement) throws InterruptedException {
        Object[] got = new Object[2];
        bridge.fetch(placement, e -> { got[0] = e; got[1] = Looper.myLooper(); },
                v -> { got[0] = v; got[1] = Looper.myLooper(); });
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got;
    }

    static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DynamicPricing");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initIdentifiesUser() {
        init("k1");
        assertEquals("identify key=k1 traits={userId=u1}", lastLog());
    }

    @Test
    public void fetchAnswersVariantOrErrorOnMainThread() throws Exception {
        Object[] got = fetch(init("k1"), 7);
        assertEquals("Variant{key=k1, placement=7}", got[0].toString());
        assertSame(Looper.getMainLooper(), got[1]);
        got = fetch(init(""), 7);
        assertEquals(IllegalStateException.class, got[0].getClass());
        assertSame(Looper.getMainLooper(), got[1]);
    }

    @Test
    public void trackingReachesClient() throws Exception {
        UnityBridge bridge = init("k1");
        Properties props = bridge.createProperty("EUR", "gems", 1.5);
        assertEquals("{price=1.5, currencyCode=EUR, productId=gems}", props.toString());
        bridge.trackViewStore((Variant) fetch(bridge, 3)[0], new Properties[] {props});
        assertEquals("trackViewStore Variant{key=k1, placement=3} [" + props + "] traits={userId=u1}", lastLog());
        bridge.trackPurchase("gems", "1.50", "EUR");
        assertEquals("trackPurchase gems 1.50 EUR traits={userId=u1}", lastLog());
    }

    @Test
    public void builderBuildsWhatWasSet() {
        Auth auth = new Auth();
        Location location = new Location("gps");
        EventRequest.Builder builder = new EventRequest.Builder().setAuth(auth).setLocation(location);
        EventRequest request = builder.build();
        assertSame(auth, request.getAuth());
        assertSame(location, request.getLocation());
        assertNull(request.getDevice());
        assertNull(request.getEvent());
        assertSame(auth, builder.build().getAuth());
    }
}
