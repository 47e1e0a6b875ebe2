/*
 * Stand-in for the Google Play services Maps API of 2013 (com.google.android.gms.maps), written
 * from this app's calls. The position and title of a marker to add to a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
