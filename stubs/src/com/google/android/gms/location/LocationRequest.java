/*
 * Stand-in for the Google Play services location API of 2013 (com.google.android.gms.common,
 * com.google.android.gms.location), written from this app's calls. What location updates a LocationClient asks for.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public final class LocationRequest {
    /** About a city block's accuracy, as the network gives it. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Any value is taken here; the library rejects an unknown priority with
        // IllegalArgumentException.
        mPriority = priority;
        return this;
    }

    /** The platform provider for this priority: the network, or GPS for any finer one. */
    String getProvider() {
        return mPriority == PRIORITY_BALANCED_POWER_ACCURACY ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
    }
}
