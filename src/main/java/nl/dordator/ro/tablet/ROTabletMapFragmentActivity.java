/*
 * Shows a location overlay on the tablet screen. The start intent's latitude and longitude extras
 * become the stored location, and the overlay's action bar is sized from the stack panel width. A
 * touch-down on the action button hands the location to a maps viewer through a view intent. A
 * touch-down on the exit button or on the overlay background closes the activity. The location is
 * read first in onCreate because the maps handler builds its query from it.
 */
package nl.dordator.ro.tablet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import nl.dordator.ro.R;

public class ROTabletMapFragmentActivity extends FragmentActivity {
	public static final String TAG = "ROTabletMapFragmentActivity";
	
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String URL = "url";
	
	private LatLng mLocation;
	private int mContentWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLocationFromExtras();
		setContentView(R.layout.ro_tablet_maps_overlay);
		
		// Computed once here, 40 less than a stack panel's width, before setContentWidth reads it;
		// onConfigurationChanged reuses this value rather than computing it again.
		mContentWidth = StackScrollView.getPanelWidth(this) - 40;
		
		setupButtonActions();
		setTapDismissAction();
        setContentWidth();
	}
	
	private void getLocationFromExtras() {
		Bundle extras = getIntent().getExtras();
		// Bundle.getDouble yields 0.0 for a missing key, so an intent without coordinates gives a
		// location of 0,0.
		double latitude = extras.getDouble(LATITUDE);
		double longitude = extras.getDouble(LONGITUDE);
		mLocation = new LatLng(latitude, longitude);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setTapDismissAction() {
		View ll = findViewById(R.id.ArticleOverlayLayout);
		ll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a touch-down closes the screen; returning false for other actions leaves
				// them to the view's normal handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					finish();
					return true;
				}
				return false;
			}
		});
	}
	
	public LatLng getLocation() {
		return mLocation;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reapplies the width computed in onCreate; it is not recalculated for the new
		// configuration.
		setContentWidth();
	}
	
	public int getContentWidth() {
		return mContentWidth;
	}
	
	/**
	 * Changes the width in the action bar's existing layout params object; nothing happens when
	 * either view is missing from the layout.
	 */
	private void setContentWidth() {
		LinearLayout articleLayout = (LinearLayout) findViewById(R.id.ArticleOverlayLayout);
		if (articleLayout != null) {
			LinearLayout contentActionBar = (LinearLayout) articleLayout.findViewById(R.id.ContentActionBar);
			if (contentActionBar != null) {
		        ViewGroup.LayoutParams params = contentActionBar.getLayoutParams();
		        params.width = mContentWidth;
			}
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setupButtonActions() {
		/* Setup open-in-maps image button */
		ImageButton imageButton = (ImageButton) findViewById(R.id.ActionImageButton);
		imageButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/* Handle when touched down */
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					String geoUri = "http://maps.google.com/maps?q=";
					
					// For a location of 51.8, 4.67 the query becomes q=51.8,4.67, and the zoom
					// parameter is appended after it.
					geoUri += Double.toString(mLocation.latitude) + "," + Double.toString(mLocation.longitude);
					
					/* Zoom level */
					geoUri += "&z=12";
					
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse(geoUri));
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		
		/* Setup exit image button */
		imageButton = (ImageButton) findViewById(R.id.ExitImageButton);
		imageButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/* Handle when touched down */
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					finish();
					return true;
				}
				return false;
			}
		});
	}
}
