/*
 * Stand-in for the Google Play services Maps API of 2013 (com.google.android.gms.maps), written
 * from this app's calls. A support-library fragment that shows its GoogleMap in a MapView.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    /** Made with the fragment, so getMap() answers before the view exists. */
    private final GoogleMap mMap = new GoogleMap();

    public GoogleMap getMap() {
        // The library returns null here until the fragment's view and map are ready.
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap.mView = new MapView(inflater.getContext(), mMap);
        return mMap.mView;
    }
}
