/*
 * Shows a news section and, when the section URL carries location markers, fills them in before
 * loading. A location URL goes through a chain: hasActiveLocationProvider checks the network
 * provider and shows a settings hint if it is off, requestLocation waits for one fix from
 * MRLocationHelper, requestAddress turns the fix into an Address, requestProvinces matches its
 * province against the area list, and load passes the finished URL to the base class. A step that
 * fails ends in fail, which hides the progress bar and shows a toast. Coming back from the
 * settings screen starts the chain again with the URL from the fragment's arguments.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.base.RONewsFragment;
import nl.dordator.ro.models.Address;
import nl.dordator.ro.models.MenuItem;

public class MRNewsFragment extends RONewsFragment {

	public static final String TAG = "MRNewsFragment";

	/**
	 * Request code for the location settings screen opened from the hint; onActivityResult acts
	 * only on results with this code.
	 */
	private static final int REQUEST_CODE = 42;
	/**
	 * Markers searched for in a section URL: a URL counts as a location URL only if it holds both,
	 * and getLocationUrl writes each coordinate right after its marker.
	 */
	private static final String LAT = "lat=";
	private static final String LNG = "long=";

	/**
	 * Listener of the pending location request, kept so that a new request or onDestroy can
	 * unregister it from the helper.
	 */
	private LocationListener mLocationListener;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PMKit.log(TAG, "onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so the hint is dropped and the section reloads either
		// way; loadSection then checks the provider again and shows the hint anew if it is still
		// off.
		if (requestCode == REQUEST_CODE) {
			showProgressBar(true);
			removeUserLocationHint();
			loadSection(getArguments().getString("url"));
			setNewsListViewVisible(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PMKit.log(TAG, "onCreateView()");
		View view;
		// Tablets use their own panel layout with a title and an edit button; phones use the base
		// layout.
		if (RO.isTabletPlatform(getActivity())) {
			view = inflater.inflate(R.layout.mr_news_panel, container, false);
			setTitle(view, getArguments().getString("name"));
			setEditButton(view);
		} else {
			view = super.onCreateView(inflater, container, savedInstanceState);
		}

		return view;
	}

	@Override
	public void loadSection(String url) {
		PMKit.log(TAG, "loadSection()");
		// For a location URL nothing loads here while the provider is off, because
		// hasActiveLocationProvider has shown the hint instead.
		if (url.contains(LAT) && url.contains(LNG)) {
			PMKit.log(TAG, "filter with location");
			/* It's a location URL */
			if (hasActiveLocationProvider()) {
				requestLocation(url);
			}
		} else {
			load(url);
		}

	}

	/**
	 * Calls the base loadSection directly: a filled URL still contains lat= and long=, so going
	 * through the override again would restart the location chain.
	 */
	private void load(String url) {
		PMKit.log(TAG, "load(" + url + ")");
		super.loadSection(url);
	}

	protected void requestLocation(final String url) {
		PMKit.log(TAG, "requestLocation()");

		final MRLocationHelper helper = MRLocationHelper.getInstance(getActivity());
		// A reload's listener takes the place of the one before, if no fix has reached that yet.
		if (mLocationListener != null) {
			helper.removeListener(mLocationListener);
		}
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					PMKit.log(TAG, "onLocationChanged()");
					requestAddress(url, location);
					// The listener removes itself after the first fix, a null one too, so later
					// updates do not start more address lookups.
					helper.removeListener(this);
				} else {
					helper.removeListener(this);
					fail(null);
				}
			}
		};

		helper.addListener(mLocationListener);
		helper.requestLocation();
	}

	@Override
	public void onDestroy() {
		// A fix that comes after the fragment has gone starts no lookup.
		if (mLocationListener != null) {
			MRLocationHelper.getInstance(getActivity()).removeListener(mLocationListener);
		}
		super.onDestroy();
	}

	protected void requestAddress(final String url, final Location location) {
		PMKit.log(TAG, "requestAddress()");
		// A new geocode helper for each lookup; a null result becomes an error message instead of
		// being passed on.
		MRGeocodeHelper helper = new MRGeocodeHelper();
		helper.getAddressForLocation(location,
				new ROHelper.OnHelperResultListener() {

					@Override
					public void onHelperResult(Object result) {
						if (result != null) {
							requestProvinces(url, location, (Address) result);
						} else {
							fail(new Exception(
									"Could not determine your address"));
						}
					}

					@Override
					public void onHelperException(Exception exception) {
						fail(exception);
					}
				});
	}

	protected void requestProvinces(final String url, final Location location,
			final Address address) {
		PMKit.log(TAG, "requestProvinces()");
		MRHelper helper = new MRHelper();
		helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

			@Override
			public void onHelperResult(Object result) {
				// The first area whose name equals the geocoded province exactly, case included,
				// supplies the province id.
				List<Area> areas = (List<Area>) result;
				// address <> json item
				for (Area current : areas) {
					if (current.getName().equals(address.province)) {
						load(getLocationUrl(location, current.getId(), url));
						return;
					}
				}

				// Reached when no area matches, an empty list included.
				fail(new Exception("Cannot find your province"));
			}

			@Override
			public void onHelperException(Exception exception) {
				fail(exception);
			}
		});

		helper.loadAreas(getProvinceApiUrl());
	}

	/**
	 * Ends the location chain on any error by hiding the progress bar and showing the message as a
	 * short toast. No toast appears when the fragment is detached or the exception has a null
	 * message.
	 */
	protected void fail(Exception exception) {
		PMKit.log(TAG, "fail()");
		this.showProgressBar(false);
		String string;
		if (exception == null) {
			string = "null";
		} else {
			string = exception.getMessage();
		}

		if (getActivity() != null && string != null) {
			Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
		}
	}

	private void setNewsListViewVisible(int visibility) {
		// Clearing the adapter empties the list both when it is hidden for the hint and when it is
		// shown again before a reload.
		ListView newsListView = (ListView) this.getView().findViewById(
				R.id.PanelNewsListView);
		newsListView.setAdapter(null);
		newsListView.setVisibility(visibility);
	}

	private void showUserLocationHint() {
		PMKit.log(TAG, "showUserLocationHint()");
		this.showProgressBar(false);
		if (getView() != null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.fragment_user_location_hint,
					null);
			// The hint takes the place of the news list that it hides, below a tablet panel's title.
			((FrameLayout) getView()).addView(view, new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)
					getView().findViewById(R.id.PanelNewsListView).getLayoutParams()));

			// The settings button hides the hint's container and opens the system location
			// settings; coming back calls onActivityResult with REQUEST_CODE.
			Button settingsButton = (Button) view
					.findViewById(R.id.HintLocationSettingsButton);
			settingsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ViewGroup) v.getParent()).setVisibility(View.GONE);
					startActivityForResult(new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS),
							REQUEST_CODE);
				}
			});

			setNewsListViewVisible(View.GONE);
		}
	}

	private void removeUserLocationHint() {
		PMKit.log(TAG, "removeUserLocationHint()");
		// Finds the hint by its root id; if no hint was ever shown the lookup returns null and
		// nothing is removed.
		ViewGroup view = (ViewGroup) getView().findViewById(
				R.id.HintRelativeLayout);

		if (view != null) {
			view.setVisibility(View.GONE);
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
	}

	private String getProvinceApiUrl() {
		String baseUrl = getString(R.string.base_url);
		// The province list comes from the base URL plus the path of the Municipality filter type.
		String provincePath = FilterType.getPath(FilterType.Municipality);
		return baseUrl + provincePath;
	}

	/**
	 * Writes each coordinate after its marker and appends the province id. For example
	 * "feed?lat=&long=" with a fix at 52.1, 4.3 and id 7 becomes
	 * "feed?lat=52.1&long=4.3&province=7".
	 */
	private String getLocationUrl(Location location, int province_id,
			String url) {
		PMKit.log(TAG, "getLocationUrl()");
		if (location != null) {
			url = url.replace(LAT, LAT + location.getLatitude());
			url = url.replace(LNG, LNG + location.getLongitude());
		}

		return String.format("%s&province=%d", url, province_id);
	}

	private boolean hasActiveLocationProvider() {
		PMKit.log(TAG, "hasActiveLocationProvider()");
		// Only the network provider is checked; when it is disabled, the settings hint is shown as
		// a side effect and false is returned.
		boolean hasAny = true;
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			hasAny = false;
			showUserLocationHint();
		}

		return hasAny;
	}

	private void setTitle(View view, String title) {
		TextView textview = (TextView) view
				.findViewById(R.id.NewsPanelActionBarTitleTextView);
		textview.setText(title);
	}

	private void setEditButton(View view) {
		ImageButton button = (ImageButton) view
				.findViewById(R.id.NewsPanelActionBarEditImageButton);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MRNewsFragment.this.edit();
			}
		});
	}

	/**
	 * Opens the filter editor for this panel's filter; the extra key equals
	 * MRPhoneFilterFragmentActivity.FILTER_NAME.
	 */
	private void edit() {
		PMKit.log(TAG, "edit()");
		Intent intent = new Intent(this.getActivity(),
				MRPhoneFilterFragmentActivity.class);
		intent.putExtra("filter-name", this.getArguments().getString("name"));
		this.startActivity(intent);
	}

	/**
	 * Puts the menu item's title, URL and type into the arguments; onCreateView reads "name", and
	 * onActivityResult reloads from "url".
	 */
	public static MRNewsFragment newInstance(int index, MenuItem menuItem,
			int id) {
		PMKit.log(TAG, "newInstance()");
		MRNewsFragment fragment = new MRNewsFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putString("name", menuItem.getTitle());
		args.putString("url", menuItem.getUrl());
		args.putString("type", menuItem.getType());
		args.putInt("previous-fragment-id", id);
		fragment.setArguments(args);

		return fragment;
	}
}
