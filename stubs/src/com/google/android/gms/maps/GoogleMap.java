/*
 * Stand-in for the Google Play services Maps API of 2013 (com.google.android.gms.maps), written
 * from this app's calls. The map keeps its camera and markers; the SupportMapFragment's view draws them.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    LatLng mTarget = new LatLng(0, 0);
    float mZoom = 0;
    final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    View mView;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        // The zoom is not clamped here; the library keeps it between the map's minimum and maximum
        // zoom levels.
        mZoom = update.mZoom;
        redraw();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        redraw();
    }

    private void redraw() {
        if (mView != null) {
            mView.invalidate();
        }
    }
}
