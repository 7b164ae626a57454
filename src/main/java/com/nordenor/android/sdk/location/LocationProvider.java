package com.nordenor.android.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device location known to the SDK: the most recent last known location of the enabled
 * providers. The SDK asks for no location permission, so it knows one only when the app holds one.
 */
public class LocationProvider {
    private static final LocationProvider instance = new LocationProvider();

    private volatile Context context;

    public static LocationProvider getInstance() {
        return instance;
    }

    /** The SDK's ad views hand in their application context when they are created. */
    public void setContext(Context context) {
        this.context = context;
    }

    /** Null without a context, without a location permission, or when no location is known. */
    public Location getLastLocation() {
        Context context = this.context;
        if (context == null
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }
}
