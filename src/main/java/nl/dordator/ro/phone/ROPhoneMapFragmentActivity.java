/*
 * Shows a location passed in as "latitude" and "longitude" extras, and lets the page be laid out
 * for either tablet or phone. On a tablet it uses an overlay layout: one button opens the location
 * as a maps web URL, and the exit button or a tap on the overlay closes the screen. On a phone it
 * puts a map overlay into the main container and adds the navigation drawer. Each platform
 * computes its own content width. That width is applied to the header bar at creation and again on
 * configuration changes, and is exposed together with the location through public getters.
 */
package nl.dordator.ro.phone;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;

import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.tablet.StackScrollView;

public class ROPhoneMapFragmentActivity extends ROPhoneBaseFragmentActivity {
	public static final String TAG = "ROPhoneMapFragmentActivity";
	public static final String LATITUDE = "latitude", LONGITUDE = "longitude", URL = "url";
	private LatLng mLocation;
	private int mContentWidth;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The location is read before any layout is built, so it is already set when the views are
		// created.
		getLocationFromExtras();

		if (RO.isTabletPlatform(this)) {
			createTabletActivity();
		} else {
			createPhoneActivity();
			setNavigationDrawer();
		}
		// This runs after either layout has been set, because it looks views up by id.
		setContentWidth();
	}

	private void createPhoneActivity() {
		setContentView(R.layout.main);

		ViewGroup container = (ViewGroup) findViewById(R.id.Container);
		container.addView(getLayoutInflater().inflate(R.layout.ro_phone_maps_overlay, null));

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// On a phone the content spans the full display width in pixels.
		mContentWidth = displayMetrics.widthPixels;
	}

	private void createTabletActivity() {
		setContentView(R.layout.ro_tablet_maps_overlay);

		// On a tablet the width is the StackScrollView panel width less 40.
		mContentWidth = StackScrollView.getPanelWidth(this) - 40;
		setupButtonActions();
		setTapDismissAction();
	}

	private void getLocationFromExtras() {
		Bundle extras = getIntent().getExtras();
		// A missing key reads as 0.0.
		double latitude = extras.getDouble(LATITUDE);
		double longitude = extras.getDouble(LONGITUDE);

		mLocation = new LatLng(latitude, longitude);
	}

	private void setTapDismissAction() {
		findViewById(R.id.ArticleOverlayLayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean handled = false;
				// Only ACTION_DOWN closes the screen and reports the event as handled. Every other
				// action returns false and is left to the view. The empty default keeps the
				// fall-through from doing anything.
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						finish();
						handled = true;
					default:
				}
				return handled;
			}
		});
	}

	public LatLng getLocation() {
		return mLocation;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the stored width to the header. The width is not recomputed here, so it stays
		// the value set in onCreate.
		setContentWidth();
	}

	public int getContentWidth() {
		return mContentWidth;
	}

	private void setContentWidth() {
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ArticleOverlayLayout);

		// The phone layout may lack these views. In that case nothing is resized.
		if (rootLayout != null) {
			LinearLayout headerLayout = (LinearLayout) rootLayout.findViewById(R.id.ContentActionBar);

			if (headerLayout != null) {
				ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
				// The width is changed on the existing LayoutParams object in place; they are not
				// set on the view again.
				params.width = mContentWidth;
			}
		}
	}

	private void setupButtonActions() {
		ImageButton actionButton = (ImageButton) findViewById(R.id.ActionImageButton);
		actionButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean handled = false;
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						String locationUrl = "http://maps.google.com/maps?q=";
						locationUrl += mLocation.latitude + "," + mLocation.longitude;
						locationUrl += "&z=12";

						Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationUrl));
						startActivity(mapsIntent);
						handled = true;
					default:
				}
				return handled;
			}
		});

		ImageButton exitButton = (ImageButton) findViewById(R.id.ExitImageButton);
		exitButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean handled = false;
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						finish();
						handled = true;
					default:
				}
				return handled;
			}
		});
	}

}
