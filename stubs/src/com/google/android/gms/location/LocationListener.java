/*
 * Stand-in for the Google Play services location API of 2013 (com.google.android.gms.common,
 * com.google.android.gms.location), written from this app's calls.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    public void onLocationChanged(Location location);
}
