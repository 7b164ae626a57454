package com.nornera.android.ads;

import com.nornera.android.ads.nativeads.NativeAdManagerBuilder;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.ViewabilityTracker;

/**
 * Factory methods for initialization of {@link AdManager} objects.
 */
public class AdManagerFactory {

    /**
     * Creates an {@link AdManager} for native ads.
     *
     * @param nativeViewBinder The {@link NativeViewBinder} view for the {@link AdManager}
     * @param requestedType    The requested ad type
     * @return The {@link AdManager} object
     */
    public static AdManager createNativeAdManager(
            NativeViewBinder nativeViewBinder, AdType requestedType) {
        // Every overload ends in the four-argument variant. The listener and the tracker may be
        // null.
        return createNativeAdManager(nativeViewBinder, requestedType, null, null);
    }

    /**
     * Creates an {@link AdManager} for native ads.
     *
     * @param nativeViewBinder The {@link NativeViewBinder} view for the {@link AdManager}
     * @param requestedType    The requested ad type
     * @param adManagerListener     The {@link AdManagerListener} that listens to
     *                              {@link AdManager} events.
     * @return The {@link AdManager} object
     */
    public static AdManager createNativeAdManager(
            NativeViewBinder nativeViewBinder, AdType requestedType,
            AdManagerListener adManagerListener) {
        // The tracker is passed as null, so the AdManager constructor creates its own
        // ViewabilityTracker.
        return createNativeAdManager(nativeViewBinder, requestedType, adManagerListener, null);
    }

    /**
     * Creates an {@link AdManager} for native ads.
     *
     * @param nativeViewBinder      The {@link NativeViewBinder} view for the {@link AdManager}
     * @param requestedType         The requested ad type
     * @param adManagerListener     The {@link AdManagerListener} that listens to
     *                              {@link AdManager} events.
     * @param viewabilityTracker    The {@link ViewabilityTracker} to control the view's visualization.
     * @return The {@link AdManager} object
     */
    public static AdManager createNativeAdManager(
            NativeViewBinder nativeViewBinder,
            AdType requestedType,
            AdManagerListener adManagerListener,
            ViewabilityTracker viewabilityTracker) {

        // Each call creates a fresh builder bound to the given binder, so two managers never share
        // one. AdManager uses it to build the view manager for each loaded ad that cannot reuse
        // the current one.
        NativeAdManagerBuilder builder = new NativeAdManagerBuilder()
                .setBinder(nativeViewBinder);

        return new AdManager(
                builder,
                requestedType,
                viewabilityTracker,
                adManagerListener);
    }

    /**
     * Creates an {@link AdManager} for native ads.
     *
     * @param nativeViewBinder   The {@link NativeViewBinder} view for the {@link AdManager}
     * @param requestedType      The requested ad type
     * @param viewabilityTracker The {@link ViewabilityTracker} to control the view's visualization.
     * @return The {@link AdManager} object
     */
    public static AdManager createNativeAdManager(
            NativeViewBinder nativeViewBinder, AdType requestedType,
            ViewabilityTracker viewabilityTracker) {
        // The listener is null here. One can be set later with setAdManagerListener, and until
        // then listener callbacks are skipped wherever AdManager checks for null.
        return createNativeAdManager(nativeViewBinder, requestedType, null, viewabilityTracker);
    }

}
