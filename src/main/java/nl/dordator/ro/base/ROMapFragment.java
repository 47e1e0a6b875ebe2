/*
 * Shows a map overlay that, once the hosting activity exists, takes the GoogleMap from the
 * SupportMapFragment with id ArticleMapFragment, widens it on tablets and centres it on the
 * activity's location with one marker. The host must be a ROPhoneMapFragmentActivity on phones and
 * a ROTabletMapFragmentActivity otherwise, because both steps cast getActivity() to those types.
 */
package nl.dordator.ro.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.phone.ROPhoneMapFragmentActivity;
import nl.dordator.ro.tablet.ROTabletMapFragmentActivity;

public class ROMapFragment extends Fragment {

	public static final String TAG = "ROMapFragment";
	
	private GoogleMap mMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.ro_map_overlay, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Setup waits until here because the map is looked up through the activity's fragment
		// manager and the location comes from the activity.
		initMapFragment();
	}
	
	public void initMapFragment() {
		
		// The null check runs setup once per fragment instance, so repeat calls add no second
		// marker.
		if(mMap == null) {
    		
    		// Try to obtain the map from the SupportMapFragment.
    		SupportMapFragment supFrag = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.ArticleMapFragment);
    		mMap = supFrag.getMap();
    	    
    	    setMapWidth();
    	    moveToLocation();
		}
		
	}
	
	
	/*
	 * on tablets the map gets the width of the content area
	 */
	private void setMapWidth() {
		
		if(RO.isTabletPlatform(getActivity())) {
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (getActivity().findViewById(R.id.ArticleMapFragment).getLayoutParams());
			// The width comes from the tablet activity's content width and is written into the
			// view's existing layout params.
			params.width = ((ROTabletMapFragmentActivity) getActivity()).getContentWidth();
		}
	}
	
	private void moveToLocation() {
		
		LatLng latLng;
		
		// Any platform that is not a phone is treated as a tablet here.
		if(RO.isPhonePlatform(getActivity())) {
			
			ROPhoneMapFragmentActivity mapFragmentActivity = (ROPhoneMapFragmentActivity) getActivity();
			latLng = new LatLng(mapFragmentActivity.getLocation().latitude, mapFragmentActivity.getLocation().longitude);
		}
		else {
			
			ROTabletMapFragmentActivity mapFragmentActivity = (ROTabletMapFragmentActivity) getActivity();
			
			latLng = new LatLng(mapFragmentActivity.getLocation().latitude, mapFragmentActivity.getLocation().longitude);
		}
		// Zoom level 12 on the activity's location; the marker at the same point has an empty
		// title.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
		
		mMap.addMarker(new MarkerOptions()
        .position(latLng)
        .title(""));
	}
}
