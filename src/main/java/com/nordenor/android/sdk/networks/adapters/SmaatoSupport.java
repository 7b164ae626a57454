/*
 * Adapter that builds Smaato ad objects from a publisher id and ad space id parsed from the
 * network's JSON fields, and attaches the SDK's own listeners so that Smaato callbacks reach the
 * AbstractAdClientView. Interstitial requests go through the SmaatoAdFormat chosen at construction
 * by the optional "SMAATO_INTERSTITIAL_TYPE" field, which defaults to INTERSTITIAL. Each constant
 * creates its Smaato object, applies the ids and targeting, requests a load and wraps the object
 * in an AdInterstitial. Banner requests map the AdType to a Smaato AdDimension and build a
 * BannerView the same way. setTargetingParamsToUserSettings is shared by every path.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.location.LocationProvider;
import com.nordenor.android.sdk.listeners.AlertBannerStateListener;
import com.nordenor.android.sdk.listeners.BannerAdListener;
import com.nordenor.android.sdk.listeners.InterstitialAdListener;
import com.nordenor.android.sdk.listeners.VastAdListener;
import com.nordenor.android.sdk.type.AdNetworkContext;
import com.nordenor.android.sdk.type.AdNetworkParam;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdInterstitial;
import com.nordenor.android.sdk.view.BannerAdView;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AlertBanner;
import com.smaato.soma.BannerView;
import com.smaato.soma.FullScreenBanner;
import com.smaato.soma.ToasterBanner;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.video.Video;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auxiliary class for integrating Smaato ad network.
 */
public class SmaatoSupport extends AbstractAdNetworkAdapter {
    private final int publisherId;
    private final int adspaceId;
    private static final String TAG = SmaatoSupport.class.getSimpleName();
    /**
     * Refilled on every getProvidedView call with the same five entries, so repeated calls only
     * overwrite existing keys.
     */
    private final Map<AdType, AdDimension> smaatoMappings = new HashMap<>();

    /**
     * Set only in the constructor; decides which enum constant getProvidedInterstitial delegates
     * to.
     */
    private SmaatoAdFormat interstitialType;

    /**
     * Supported ad formats.
     */
    public enum SmaatoAdFormat {
        /**
         * Interstitial ad format.
         */
        INTERSTITIAL {
            // The listener is set before asyncLoadNewBanner, so the load result reaches
            // adClientView through InterstitialAdListener.
            @Override
            public AdInterstitial start(Context context, final AbstractAdClientView adClientView, int publisherId, int adspaceId) throws Exception {
                final Interstitial interstitial = new Interstitial(context);
                final InterstitialAdListener listener = new InterstitialAdListener(adClientView);
                interstitial.setInterstitialAdListener(listener);

                interstitial.getAdSettings().setPublisherId(publisherId);
                interstitial.getAdSettings().setAdspaceId(adspaceId);
                setTargetingParamsToUserSettings(interstitial.getUserSettings(), adClientView.getParamParser().getTargetingParams());
                interstitial.asyncLoadNewBanner();

                return new AdInterstitial(interstitial) {
                    @Override
                    public void showAd() {
                        if (interstitial != null) {
                            interstitial.show();
                        } else {
                            listener.onFailedToReceiveAd(adClientView);
                        }
                    }
                };
            }
        },
        /**
         * Alert banner ad format.
         */
        ALERT_BANNER {
            // AlertBanner takes the ids through its own setters rather than getAdSettings;
            // BannerAdListener receives load results and AlertBannerStateListener receives banner
            // state changes.
            @Override
            public AdInterstitial start(Context context, AbstractAdClientView adClientView, int publisherId, int adspaceId) throws Exception {
                final AlertBanner alertBanner = new AlertBanner(context);
                alertBanner.setPublisherId(publisherId);
                alertBanner.setAdSpaceId(adspaceId);

                alertBanner.addAdListener(new BannerAdListener(adClientView));
                alertBanner.setAlertBannerStateListener(new AlertBannerStateListener(adClientView));

                setTargetingParamsToUserSettings(alertBanner.getUserSettings(), adClientView.getParamParser().getTargetingParams());
                alertBanner.asyncLoadNewBanner();
                return new AdInterstitial(alertBanner);
            }
        },
        /**
         * Full screen banner ad format.
         */
        FULL_SCREEN_BANNER {
            // Same sequence as ALERT_BANNER, applied to a FullScreenBanner.
            @Override
            public AdInterstitial start(Context context, AbstractAdClientView adClientView, int publisherId, int adspaceId) throws Exception {
                final FullScreenBanner fullScreenBanner = new FullScreenBanner(context);
                fullScreenBanner.setPublisherId(publisherId);
                fullScreenBanner.setAdSpaceId(adspaceId);

                fullScreenBanner.addAdListener(new BannerAdListener(adClientView));
                fullScreenBanner.setAlertBannerStateListener(new AlertBannerStateListener(adClientView));

                setTargetingParamsToUserSettings(fullScreenBanner.getUserSettings(), adClientView.getParamParser().getTargetingParams());
                fullScreenBanner.asyncLoadNewBanner();
                return new AdInterstitial(fullScreenBanner);
            }
        },
        /**
         * Toaster banner ad format, attached to the activity's content view.
         */
        TOASTER_BANNER {
            // Casts context to Activity to find its content view, so a non-Activity context throws
            // ClassCastException, which leaves start through its throws clause; one
            // BannerAdListener serves both ad and banner-state callbacks.
            @Override
            public AdInterstitial start(Context context, AbstractAdClientView adClientView, int publisherId, int adspaceId) throws Exception {

                ToasterBanner toasterBanner = new ToasterBanner(context, ((Activity) context).findViewById(android.R.id.content));
                final BannerAdListener listener = new BannerAdListener(adClientView);
                toasterBanner.addAdListener(listener);
                toasterBanner.setBannerStateListener(listener);
                toasterBanner.getAdSettings().setPublisherId(publisherId);
                toasterBanner.getAdSettings().setAdspaceId(adspaceId);
                setTargetingParamsToUserSettings(toasterBanner.getUserSettings(), adClientView.getParamParser().getTargetingParams());
                toasterBanner.asyncLoadNewBanner();

                return new AdInterstitial(toasterBanner);

            }
        },
        /**
         * Video ad format.
         */
        VIDEO {
            // A single VastAdListener receives the load result and is also the one notified from
            // showAd.
            @Override
            public AdInterstitial start(Context context, final AbstractAdClientView adClientView,
                                        int publisherId, int adspaceId) throws Exception {
                final Video video = new Video(context);
                video.getAdSettings().setPublisherId(publisherId);
                video.getAdSettings().setAdspaceId(adspaceId);

                setTargetingParamsToUserSettings(video.getUserSettings(), adClientView.getParamParser().getTargetingParams());


                final VastAdListener vastAdListener = new VastAdListener(adClientView);

                video.setVastAdListener(vastAdListener);

                video.asyncLoadNewBanner();

                return new AdInterstitial(video) {
                    @Override
                    public void showAd() {
                        if (video != null) {
                            video.show();
                        } else {
                            vastAdListener.onFailedToReceiveAd(adClientView);
                        }
                    }
                };
            }
        };

        /**
         * Create an advertisement.
         *
         * @param context      The context.
         * @param adClientView The "parent" view that uses the Smaato adapter.
         * @param publisherId  The publisher ID.
         * @param adspaceId    The ad space ID.
         * @return Interstitial ad .
         * @throws Exception Unable to create a new advertisement with the specified parameters.
         */
        public abstract AdInterstitial start(Context context, AbstractAdClientView adClientView, int publisherId, int adspaceId) throws Exception;
    }

    /**
     * Returns defaultValue when the field is absent, which is how a missing interstitial type
     * falls back to INTERSTITIAL.
     */
    private static String optAdNetworkParameter(JSONObject customJson, String name,
                                                String defaultValue) throws JSONException {
        return customJson.optString(name, defaultValue);
    }

    /**
     * Falls back to Color.BLACK when the key is missing or holds a non-Integer; the failed cast is
     * caught and ignored, so a String value also yields black.
     */
    private static int getBackgroundColor(Map<ParamsType, Object> params) {
        Integer backgroundColorInt = null;
        try {
            backgroundColorInt = (Integer) params.get(ParamsType.VIEW_BACKGROUND);
        } catch (Exception e) {
        }
        return backgroundColorInt != null ? backgroundColorInt : Color.BLACK;
    }

    /**
     * Creates new instance of {@link com.nordenor.android.sdk.networks.adapters.SmaatoSupport} class.
     *
     * @param adNetworkContext - AdNetworkContext context.
     * @param jsonObject       - custom fields
     * @throws JSONException - unable to parse custom fields, wrong format.
     */
    public SmaatoSupport(AdNetworkContext adNetworkContext, JSONObject jsonObject) throws JSONException {
        super(adNetworkContext);
        // Integer.parseInt throws NumberFormatException for a non-numeric value such as "abc";
        // this is unchecked and not covered by the declared JSONException.
        publisherId = Integer.parseInt(getAdNetworkParameter(jsonObject, AdNetworkParam.PUBLISHER_ID));
        adspaceId = Integer.parseInt(getAdNetworkParameter(jsonObject, AdNetworkParam.ADSPASE_ID));
        // valueOf needs an exact constant name such as "VIDEO"; any other string throws
        // IllegalArgumentException and construction fails.
        interstitialType = SmaatoAdFormat.valueOf(optAdNetworkParameter(jsonObject, "SMAATO_INTERSTITIAL_TYPE",
                SmaatoAdFormat.INTERSTITIAL.name()));
    }

    /**
     * Copies only fields that are set: age only when positive, and strings and lists only when
     * non-null. COPPA is always written when targetingParams exists. An explicit location wins
     * over the last location from LocationProvider, which is also used when targetingParams is
     * null. Lists are joined with commas, e.g. ["sport", "news"] becomes "sport,news".
     */
    private static void setTargetingParamsToUserSettings(UserSettings userSettings, TargetingParams targetingParams) {

        if (targetingParams != null) {
            if (targetingParams.getAge() > 0) {
                userSettings.setAge(targetingParams.getAge());
            }
            if (targetingParams.getGender() != null) {
                // Any non-null gender other than Gender.MALE is mapped to Smaato's FEMALE.
                userSettings.setUserGender(targetingParams.getGender() == Gender.MALE ? UserSettings.Gender.MALE : UserSettings.Gender.FEMALE);
            }

            if (targetingParams.getCity() != null) {
                userSettings.setCity(targetingParams.getCity());
            }
            if (targetingParams.getRegion() != null) {
                userSettings.setRegion(targetingParams.getRegion());
            }
            userSettings.setCOPPA(targetingParams.isForChildren());

            if (targetingParams.getLocation() != null) {
                userSettings.setLatitude(targetingParams.getLocation().getLatitude());
                userSettings.setLongitude(targetingParams.getLocation().getLongitude());
            } else if (LocationProvider.getInstance().getLastLocation() != null) {
                userSettings.setLatitude(LocationProvider.getInstance().getLastLocation().getLatitude());
                userSettings.setLongitude(LocationProvider.getInstance().getLastLocation().getLongitude());
            }
            if (targetingParams.getKeywords() != null) {
                String keywords = TextUtils.join(",", targetingParams.getKeywords());
                userSettings.setKeywordList(keywords);
            }
            if (targetingParams.getSearchQueries() != null) {
                String searchQueries = TextUtils.join(",", targetingParams.getSearchQueries());
                userSettings.setSearchQuery(searchQueries);
            }

        } else if (LocationProvider.getInstance().getLastLocation() != null) {
            userSettings.setLatitude(LocationProvider.getInstance().getLastLocation().getLatitude());
            userSettings.setLongitude(LocationProvider.getInstance().getLastLocation().getLongitude());
        }

    }


    /**
     * Each call creates and starts a fresh Smaato object of the type chosen at construction.
     */
    @Override
    public AdInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {

        return interstitialType.start(context, adClientView, publisherId, adspaceId);
    }

    @Override
    public BannerAdView getProvidedView(Context context, AdType adType, final AbstractAdClientView adClientView, boolean includeLocation) throws Exception {
        // BANNER_468X60 has no Smaato dimension, so it maps to NOT_SET and gets an explicit size
        // below; an AdType missing from this map gives null, an error log and a null return.
        smaatoMappings.put(AdType.BANNER_320X50, AdDimension.DEFAULT);
        smaatoMappings.put(AdType.BANNER_300X250, AdDimension.MEDIUMRECTANGLE);
        smaatoMappings.put(AdType.BANNER_468X60, AdDimension.NOT_SET);
        smaatoMappings.put(AdType.BANNER_728X90, AdDimension.LEADERBOARD);
        smaatoMappings.put(AdType.BANNER_120X600, AdDimension.SKYSCRAPER);
        final AdDimension smaatoAdType = smaatoMappings.get(adType);
        BannerAdView bannerAdView = null;
        if (smaatoAdType == null) {
            AdClientLog.e("AdClientSDK", "Smaato doesn't support specified format.", null);
        } else {
            final BannerView banner = new BannerView(context);

            banner.getAdSettings().setAdDimension(smaatoAdType);
            if (smaatoAdType == AdDimension.NOT_SET) {
                // For NOT_SET the size comes from the AdType itself, e.g. 468 wide and 60 high for
                // BANNER_468X60.
                banner.getAdSettings().setBannerHeight(adType.getHeight());
                banner.getAdSettings().setBannerWidth(adType.getWidth());
            }
            // The view takes the AdType's width and height as layout size and is centred in a
            // RelativeLayout parent.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adType.getWidth(), adType.getHeight());
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            banner.setLayoutParams(lp);

            banner.getAdSettings().setPublisherId(publisherId);
            banner.getAdSettings().setAdspaceId(adspaceId);
            banner.getAdSettings().setAdType(com.smaato.soma.AdType.ALL);//Determines the ad type that one wants to fetch the ads for.
            banner.setBackgroundColor(getBackgroundColor(adClientView.getParamParser().getParams()));
            // With auto reload off, each BannerView fetches one ad, requested by
            // asyncLoadNewBanner below; a new ad needs another getProvidedView call.
            banner.setAutoReloadEnabled(false);

            setTargetingParamsToUserSettings(banner.getUserSettings(), adClientView.getParamParser().getTargetingParams());

            // The same listener takes ad results and banner state changes and forwards them to
            // adClientView.
            final BannerAdListener listener = new BannerAdListener(adClientView);
            banner.addAdListener(listener);
            banner.setBannerStateListener(listener);
            banner.asyncLoadNewBanner();

            // The wrapper's destroy releases the underlying Smaato banner.
            bannerAdView = new BannerAdView(banner) {
                @Override
                public void destroy() {
                    if (banner != null) {
                        banner.destroy();
                    }
                }
            };

        }
        return bannerAdView;
    }
}
