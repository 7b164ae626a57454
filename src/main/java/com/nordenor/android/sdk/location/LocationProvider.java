package com.nordenor.android.sdk.location;

import android.location.Location;

/**
 * The device location known to the SDK. The SDK asks for no location permission, so it knows none
 * and targeting goes without one.
 */
public class LocationProvider {
    private static final LocationProvider instance = new LocationProvider();

    public static LocationProvider getInstance() {
        return instance;
    }

    public Location getLastLocation() {
        return null;
    }
}
