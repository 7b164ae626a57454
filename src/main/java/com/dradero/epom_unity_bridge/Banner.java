/*
 * Wraps the SDK's 320x50 AdClientView as a BannerBase for Unity, shown on Unity's current activity
 * at the top or bottom with wrap-content sizing. The constructor builds the request settings once:
 * the shared placement and targeting entries from Utils, plus banner type, refresh interval and
 * centered text. loadRunsOnUiThread creates and attaches the view if there is none, then applies
 * those settings and starts a load. beforeDestroyRunsOnUiThread destroys the SDK view.
 */
package com.dradero.epom_unity_bridge;

import android.app.Activity;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AdClientView;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class Banner extends BannerBase<AdClientView> {
    static final String TAG = "Unity-EpomBanner";

    private final Map<ParamsType, Object> configParams;
    private static final BannerMode.WrapContent mode = BannerMode.WrapContent.instance;
    private final AdListenerBridge listener;

    private final boolean isTopBanner;


    public Banner(
            String adPlacementKey,
            String adServerUrl,
            boolean isTopBanner,
            int refreshInterval,
            boolean isChildrenDirected,
            boolean isFamilyDirected,
            Integer age,
            String gender,
            final IUnityAdListener listener
    ) {
        super(
                UnityPlayer.currentActivity, isTopBanner, mode, new Fn1<AdClientView>() {
                    @Override
                    public AdClientView run() {
                        return createBanner(UnityPlayer.currentActivity, new AdListenerBridge(listener));
                    }
                }
        );
        this.configParams = Utils.formStandardParams(
                adPlacementKey, adServerUrl, isChildrenDirected, isFamilyDirected, age, gender
        );

        configParams.put(ParamsType.ADTYPE, AdType.BANNER_320X50.toString());
        configParams.put(ParamsType.REFRESH_INTERVAL, refreshInterval);
        configParams.put(ParamsType.TEXT_ALIGN, "center");

        // A second bridge, kept for views made in loadRunsOnUiThread; it forwards to the same
        // Unity listener as the factory's bridge.
        this.listener = new AdListenerBridge(listener);
        this.isTopBanner = isTopBanner;
    }

    private static AdClientView createBanner(
            Activity activity, AdListenerBridge listener
    ) {
        AdClientView adView = new AdClientView(activity);
        adView.addClientAdListener(listener);
        return adView;
    }

    @Override
    protected String TAG() { return TAG; }

    @Override
    protected void beforeDestroyRunsOnUiThread() {
        super.beforeDestroyRunsOnUiThread();
        banner.destroy();
    }

    @Override
    protected void loadRunsOnUiThread() {
        // When no view exists yet, it is created and attached before the settings are applied, so
        // the first load also builds the banner.
        if (banner == null) {
            banner = createBanner(UnityPlayer.currentActivity, listener);
            addToUI(mode, isTopBanner, false);
        }
        // The same map is applied on every load, so changes made to it after construction reach
        // later requests.
        banner.setConfiguration(configParams);
        banner.load();
    }

    public boolean ready() {
        // Asks the SDK view whether it holds a loaded ad.
        return banner.isAdLoaded();
    }
}
