package com.nornera.android.ads;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.nornera.android.ads.core.AdConfig;
import com.nornera.android.ads.core.AdLoaderCore;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.core.RequestCallback;
import com.nornera.android.ads.core.SdkHolder;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdLoader;
import com.nornera.android.ads.private_.AdRequestWrapper;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.InvalidatableRunnable;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages an ad view, loading ads into it and refreshing them automatically.
 * <p>
 * Use {@link AdManagerFactory} to create instances of this class.
 * </p>
 */
public class AdManager {

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    private long mRequestStartedTimestamp;
    @VisibleForTesting
    private long mRequestCompletedTimestamp;

    /**
     * Values for mLoadState. LOADED means an ad is loaded into the view, and isLoaded() checks
     * only for it.
     */
    private static final int LOADED = 2;
    private static final int UNLOADED = 0;
    private static final int LOADING = 1;
    private static final int ON_AD_ERROR = 3;
    private static final int DESTROYED = 4;
    /**
     * The "refresh off" interval. isRefreshEnabled() compares mRefreshInterval against it, so any
     * non-zero interval counts as enabled.
     */
    private static final int REFRESH_DISABLED = 0;

    /**
     * Default refresh interval in milliseconds, which is 30 seconds.
     */
    private static final int REFRESH_INTERVAL_DEFAULT = 30000;

    private int mLoadState;
    private AdViewManagerBuilder mAdViewManagerBuilder;
    private AdViewManager mAdViewManager;
    public static final String TAG = Logger.makeTag(AdManager.class);
    // Currently listening to this type
    private AdType mRequestedType;

    private AdViewManager.AdViewManagerListener mAdViewManagerListener = new AdViewManager.AdViewManagerListener() {

        @Override
        public void onAdLeftApplication() {
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdLeftApplication(AdManager.this);
            }
        }

        @Override
        public final void onAdLoaded(Advertisement advertisement, View adView) {
            // loadAd() measures from this completion time and delays a new request until
            // mRefreshInterval has passed.
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
            // The previous ad is unregistered only when it is a different instance. The new ad is
            // registered below in either case.
            if (mCurrentAd != null && mCurrentAd != advertisement) {
                mViewabilityTracker.unregister(mCurrentAd);
            }

            // A new view starts as not viewable. canAutoRefresh requires mIsAdViewable, so refresh
            // is only scheduled once the tracker reports the view visible.
            mIsAdViewable = false;
            mAdView = adView;
            mCurrentAd = advertisement;
            mViewabilityTracker.register(advertisement, mAdView, new ViewabilityTracker.ViewabilityListener() {
                @Override
                public void onRegistered() {
                    onVisualizationRegistered();
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    mIsAdViewable = visible;
                    AdManager.this.onVisibilityChanged(mAdView, mIsAdViewable);
                }
            });

            mLoadState = LOADED;

            DevLogger.i("Ad view is ready");

            // Schedule the next refresh
            mAdRefresher.resetInterval();
            mAdRefresher.restart();

            if (mAdManagerListener != null) {
                mAdManagerListener.onAdViewReady(AdManager.this);
            }
        }

        @Override
        public boolean canShow(Advertisement advertisement) {
            return mViewabilityTracker.canShow(advertisement);
        }
    };

    private View mAdView;

    /**
     * Represents the current ad that is set in the view.
     */
    private Advertisement mCurrentAd;

    // The last request made by the user
    @VisibleForTesting
    private AdRequest mAdRequest;
    private AdManagerListener mAdManagerListener;
    private boolean mIsAdViewable;
    private String mAdUnitId;
    private ViewabilityTracker mViewabilityTracker;
    private long mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
    private AdRefresher mAdRefresher;

    /**
     * Created by factory method.
     */
    public AdManager(AdViewManagerBuilder adViewManagerBuilder, AdType requestedType,
              ViewabilityTracker viewabilityTracker, AdManagerListener adManagerListener) {
        // A null tracker is replaced by a new one, so mViewabilityTracker is never null
        // afterwards.
        mViewabilityTracker = viewabilityTracker != null ? viewabilityTracker
                : new ViewabilityTracker();
        mIsAdViewable = false;
        // The AdRefresher constructor reads getRefreshInterval(), so mRefreshInterval must already
        // hold its default value here.
        mAdRefresher = new AdRefresher(this);
        mAdManagerListener = adManagerListener;
        this.mRequestedType = requestedType;
        mAdViewManagerBuilder = adViewManagerBuilder;
        mLoadState = UNLOADED;
    }

    /**
     * Gets the interval used by the automatic ad refresh.
     *
     * @return the time interval in milliseconds the ad will be refreshed.
     */
    private long getRefreshInterval() {
        return mRefreshInterval;
    }

    /**
     * Returns true only when every check passes and AdLoader.load(this) throws no
     * AdvertisementException. SDK and request errors set ON_AD_ERROR and restart the refresher so
     * a retry gets scheduled. The destroyed and loading states return false without touching the
     * refresher.
     */
    private boolean mustRequestNewAd() {

        boolean shouldLoadAd = false;

        if (!Validator.isValidSDKVersion()) {
            mLoadState = ON_AD_ERROR;
            DevLogger.w("loadAd() failed. Invalid SDK version.");
            notifyAdError(AdError.INVALID_SDK_VERSION);
            mAdRefresher.restart();
        } else if (!SdkHolder.SdkStatus.status.isValid()) {
            mLoadState = ON_AD_ERROR;
            DevLogger.w(
                    "loadAd() failed. The SDK is in a invalid state. Check the log for the error "
                            + "that caused it");
            notifyAdError(AdError.INTERNAL_ERROR);
            mAdRefresher.restart();
        } else if (mLoadState == DESTROYED) {
            DevLogger.w("loadAd() failed. Ad view already destroyed");
            notifyAdError(AdError.INVALID_REQUEST);
        } else if (mLoadState == LOADING) {
            DevLogger.w("loadAd() was ignored. Ad view is already loading.");
        } else {
            try {

                AdLoader.load(this);

                shouldLoadAd = true;

            } catch (AdvertisementException e) {
                mLoadState = ON_AD_ERROR;
                DevLogger.w("loadAd() failed. Invalid request with error: " + e.getFormattedMessage());
                notifyAdError(AdError.INVALID_REQUEST);
                mAdRefresher.restart();
            }
        }
        return shouldLoadAd;
    }

    private void notifyAdError(AdError error) {
        DevLogger.w("AdManager error: (" + error + ")");
        if (mAdManagerListener != null) {
            mAdManagerListener.onAdError(this, error);
        }
    }

    /**
     * Refresh is not paused or resumed for views in edit mode, nor on an invalid SDK version.
     */
    private void onVisibilityChanged(View adView, boolean isAdViewable) {

        // Pause/resume refresh when the ad view visibility changes
        if (!adView.isInEditMode() && Validator.isValidSDKVersion()) {
            if (isAdViewable) {
                mAdRefresher.resume();
            } else {
                mAdRefresher.pause();
            }
        }
    }

    /**
     * Requests an ad and loads it when the request succeeds.
     *
     * @param context         a valid context
     * @param adRequestWrapper a valid {@link AdRequestWrapper}
     */
    private void requestAd(@NonNull Context context, AdRequestWrapper adRequestWrapper) {

        // While LOADING, mustRequestNewAd ignores further loadAd calls until a callback changes
        // the state.
        mLoadState = LOADING;

        AdLoaderCore.load(new RequestCallback<Advertisement, AdConfig>(context, adRequestWrapper) {
            @Override
            public void onError(AdError error) {
                // A failure also sets the completion time, so the next request waits a full
                // interval after an error as well.
                mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                mLoadState = ON_AD_ERROR;

                notifyAdError(error);

                // Schedule the next refresh
                mAdRefresher.restart();
            }

            @Override
            public void onConfigLoaded(AdConfig adConfig) {
                // The interval from the loaded config replaces the current one, and zero turns
                // refresh off.
                setRefreshInterval(adConfig.getRefreshInterval());
            }

            @Override
            public void onSuccess(Advertisement advertisement) {
                loadFrom(advertisement);
            }
        });

    }

    /**
     * Sets the interval used by the automatic ad refresh feature.
     *
     * @param refreshInterval the time interval in milliseconds an ad will stay on screen. A value
     *                        of zero disables the refresh.
     */
    private void setRefreshInterval(long refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    /**
     * Stops the refresh and the viewability tracking and hides the ad view. After a call to this
     * method, this ad view can no longer load ads.
     */
    public void destroy() {

        // On an invalid SDK version nothing happens, so the state never becomes DESTROYED.
        if (Validator.isValidSDKVersion()) {
            // DESTROYED makes later loadAd calls report INVALID_REQUEST. Setting the interval to
            // zero below keeps canAutoRefresh from scheduling again.
            mLoadState = DESTROYED;

            // stop the refresh
            mAdRefresher.pause();
            mViewabilityTracker.destroy();
            setRefreshInterval(REFRESH_DISABLED);

            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Retrieves the view on which the ad is rendered.
     *
     * @return the view on which the ad is rendered on
     */
    public View getAdView() {
        return mAdView;
    }

    /**
     * Getter for {@link #mRequestedType}.
     *
     * @return the type this ad view is wired to.
     */
    public final AdType getType() {
        return mRequestedType;
    }

    /**
     * Indicates whether the ad loaded to this ad view is ready or not to be displayed.
     *
     * @return <b>true</b> if the ad loaded on this view is ready to be displayed on screen,
     * <b>false</b> otherwise.
     */
    public final boolean isLoaded() {
        return mLoadState == LOADED;
    }

    /**
     * Indicates whether or not the ad refresh feature will have any effect.
     *
     * @return <b>true</b> if there's some time interval to refresh ads, <b> false </b> otherwise.
     */
    public boolean isRefreshEnabled() {
        return getRefreshInterval() != REFRESH_DISABLED;
    }

    /**
     * Requests a new ad to be loaded into this ad view, using the saved user profile when the
     * SDK is in a valid state.
     *
     * @param context a valid reference to a context.
     */
    public final void loadAd(@NonNull Context context) {

        // When the SDK status is invalid, adRequest stays null. mustRequestNewAd then reports
        // INTERNAL_ERROR before the request is used.
        AdRequest adRequest = null;
        if (SdkHolder.SdkStatus.status.isValid()) {
            adRequest = new AdRequest();
            adRequest.setUserProfile(UserProfile.getSavedProfile(context));
        }

        loadAd(context, adRequest);
    }

    /**
     * Requests a new ad to be loaded into this ad view.
     *
     * @param context   a valid context
     * @param adRequest an {@link AdRequest}
     */
    public final void loadAd(@NonNull Context context, AdRequest adRequest) {

        mRequestStartedTimestamp = SystemClock.elapsedRealtime();

        DevLogger.i(
                "Loading ad view" + (adRequest != null ? ". " + adRequest.toString() : ""));

        if (mustRequestNewAd()) {
            // Any pending refresh is cancelled, so at most one path (an immediate request or a
            // delayed refresh) continues from here.
            mAdRefresher.pause();

            mAdRequest = adRequest;
            // The manager's ad unit id fills in only when the request has none. This modifies the
            // caller's request object.
            if (mAdRequest != null && mAdRequest.getAdUnitId() == null) {
                mAdRequest.setAdUnitId(mAdUnitId);
            }

            long now = SystemClock.elapsedRealtime();
            // If TimeUtils reports that the interval has not passed since the last completion, no
            // request is made and a refresh is scheduled for the time that remains.
            if (TimeUtils.hasElapsedEnoughTime(mRequestCompletedTimestamp, now, mRefreshInterval)) {
                requestAd(context, new AdRequestWrapper(getType(), mAdRequest));
            } else {
                // Example: with an interval of 30000 and the last completion 12000 ms ago, the
                // refresh fires in 18000 ms.
                long timeToRefresh = mRefreshInterval - (SystemClock.elapsedRealtime() -
                        mRequestCompletedTimestamp);
                mAdRefresher.startRefresh(timeToRefresh);
            }
        }
    }

    public void loadFrom(Advertisement advertisement) {
        try {
            AdViewManager manager;

            // The view manager is reused while canReuse accepts the new ad's type. Otherwise the
            // old one is released before a replacement is built.
            if (mAdViewManager == null) {
                manager = mAdViewManagerBuilder
                        .setAd(advertisement)
                        .build();

            } else if (mAdViewManager.canReuse(advertisement.getType())) {
                manager = mAdViewManager;
            } else {
                mAdViewManager.release();
                manager = mAdViewManagerBuilder
                        .setAd(advertisement)
                        .build();
            }

            manager.load(advertisement, mAdViewManagerListener);
            // The manager is stored only after load() returns without throwing.
            mAdViewManager = manager;
        } catch (Throwable throwable) {
            // Any failure while building or loading is reported as critical, the listener, if
            // any, receives INTERNAL_ERROR, and the state leaves LOADING so later loads and the
            // refresh go on, as after a failed request.
            CriticalErrorManager
                    .notifyError(TAG, throwable, SdkHolder.SdkStatus.status, true);
            mLoadState = ON_AD_ERROR;
            //Notify with an internal error
            notifyAdError(AdError.INTERNAL_ERROR);
            mAdRefresher.restart();
        }
    }

    /**
     * Notify {@link AdViewManager} that the visualization of the View is registered.
     */
    public void onVisualizationRegistered() {
        if (mAdViewManager != null) {
            mAdViewManager.notifyVisualization();
        }
    }

    /**
     * Pauses the automatic ad refresh. Typically you call this method inside the Activity's
     * <i>onPause()</i>.
     */
    public void pause() {
        if (Validator.isValidSDKVersion()) {
            mAdRefresher.pause();
        }
    }

    /**
     * Resumes the automatic ad refresh paused by the {@link #pause()} method. Typically you
     * call this method inside the Activity's <i>onResume()</i>.
     */
    public void resume() {
        if (Validator.isValidSDKVersion()) {
            mAdRefresher.resume();
        }
    }

    /**
     * Sets the {@link AdManagerListener} associated with this ad view.
     *
     * @param adManagerListener an {@link AdManagerListener} implementation.
     */
    public void setAdManagerListener(AdManagerListener adManagerListener) {
        mAdManagerListener = adManagerListener;
    }

    /**
     * Identifies this ad view as belonging to the given unit. The id is used for requests that
     * don't set their own ad unit id.
     *
     * @param adUnitId the ad unit id
     */
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Enables the automatic ad refresh with the default interval, or disables it.
     *
     * @param enabled whether the refresh is enabled.
     */
    public void setRefreshEnabled(boolean enabled) {
        // Enabling always restores the 30000 default, not an interval from a config. This call
        // neither schedules nor cancels a refresh.
        mRefreshInterval = enabled ? REFRESH_INTERVAL_DEFAULT : REFRESH_DISABLED;
    }

    /**
     * Setter for {@link #mRequestedType}.
     *
     * @param requestedType the type to set.
     */
    public final void setType(AdType requestedType) {
        this.mRequestedType = requestedType;
    }

    /**
     * Schedules one delayed reload at a time on the main thread. remainingInterval keeps the time
     * left, so pause() and resume() continue the countdown instead of restarting it.
     */
    private static class AdRefresher {

        private AtomicBoolean refreshing = new AtomicBoolean(false);
        private InvalidatableRunnable refreshTask;

        private long remainingInterval;
        private long lastStartTime;
        private AdManager adManager;

        AdRefresher(AdManager adManager) {
            remainingInterval = adManager.getRefreshInterval();
            this.adManager = adManager;
        }

        private boolean scheduleRefresh(long delayTime) {

            boolean scheduled = false;

            // Schedule the refresh task if the refresh is enabled and is not already running
            if (canAutoRefresh(adManager) && refreshing.compareAndSet(false, true)) {

                refreshTask = new InvalidatableRunnable() {
                    @Override
                    public void invalidatableRun() {
                        // The flag is cleared before loadAd so the reload can schedule the next
                        // refresh.
                        refreshing.set(false);

                        try {
                            if (isVisibleOnScreen(adManager)) {
                                adManager.loadAd(
                                        adManager.getAdView().getContext(), adManager.mAdRequest);
                            } else {
                                DevLogger.i(
                                        "Ad view refresh was canceled. Ad view is not visible.");
                            }
                        } catch (Throwable throwable) {
                            CriticalErrorManager
                                    .notifyError(TAG, throwable, SdkHolder.SdkStatus.status, true);
                        }

                        // A reload that failed at once, or must wait, has already scheduled
                        // the next task, and pause() has to be able to cancel that one.
                        if (refreshTask == this) {
                            refreshTask = null;
                        }
                    }
                };

                // pause() subtracts the time elapsed since this start.
                ThreadPool.executeInMainAt(refreshTask, delayTime, TimeUnit.MILLISECONDS);
                lastStartTime = SystemClock.elapsedRealtime();
                scheduled = true;
            }

            return scheduled;
        }

        /**
         * Indicates whether a refresh can be scheduled for the given manager.
         *
         * @return <b>true</b> if the refresh is enabled, the ad view is viewable and the ad is
         * loaded or failed to load. <b>False</b> otherwise.
         */
        private static boolean canAutoRefresh(@Nullable AdManager adManager) {
            // A refresh is scheduled only for a viewable view holding a loaded ad or a failed
            // load. UNLOADED, LOADING and DESTROYED never schedule.
            return adManager != null && adManager.mAdView != null && adManager.isRefreshEnabled() &&
                    adManager.mIsAdViewable && (adManager.isLoaded() || adManager.mLoadState == ON_AD_ERROR);
        }

        private static boolean isVisibleOnScreen(@Nullable AdManager adManager) {
            // When the task runs, the view must still exist and the screen must be on. After an
            // error the task runs even if the view is not viewable.
            return adManager != null && adManager.mAdView != null &&
                    ScreenHelper.isScreenOn(adManager.mAdView.getContext()) &&
                    (adManager.mIsAdViewable || adManager.mLoadState == ON_AD_ERROR);
        }

        private boolean cancelScheduled() {

            boolean canceled = false;

            // Returns false when nothing is pending, so pause() leaves remainingInterval
            // unchanged.
            if (refreshing.compareAndSet(true, false)) {
                if (refreshTask != null) {
                    refreshTask.invalidate();
                    refreshTask = null;
                }

                canceled = true;
            }

            return canceled;
        }

        public boolean restart() {
            return adManager != null && startRefresh(adManager.getRefreshInterval());
        }

        public boolean startRefresh(long interval) {

            boolean scheduled = scheduleRefresh(interval);

            if (scheduled) {
                // remainingInterval is updated only when scheduling succeeded.
                remainingInterval = interval;
                DevLogger.i("Ad view refresh was started. " +
                        "Will refresh in " + interval + "ms.");
            }

            return scheduled;
        }

        public boolean resume() {

            boolean resumed = scheduleRefresh(remainingInterval);

            if (resumed) {
                DevLogger.i("Ad view refresh was resumed. " +
                        "Will refresh in " + remainingInterval + "ms.");
            }

            return resumed;
        }

        public boolean pause() {

            boolean paused = cancelScheduled();

            if (paused) {
                long timeElapsed = SystemClock.elapsedRealtime() - lastStartTime;
                // Example: with 30000 remaining and a pause 12000 ms after the start, 18000
                // remain. The value is clamped at zero, so a late pause resumes with no delay.
                remainingInterval = Math.max(0, remainingInterval - timeElapsed);
                DevLogger.i("Ad view refresh was paused " +
                        remainingInterval + "ms before refreshing.");
            }

            return paused;
        }

        public void resetInterval() {
            remainingInterval = adManager.getRefreshInterval();
        }
    }

}
