/*
 * Keeps the radius and the location flag in fields until the view exists, then copies them into a
 * spinner and a checkbox. The getters read the widgets back whenever a view exists, so the fields
 * follow the user's choice. The setters may be called before or after the view is created, because
 * populateView does nothing without a view.
 */
package nl.dordator.ro.mijnregio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import nl.dordator.ro.R;
import nl.dordator.ro.base.ROFragment;

/**
 * The settings of a City filter: a radius around its cities and whether it also follows the
 * user's location. The values are kept until the view exists, and default to 0 and false.
 */
public class MRAreaSettingsFragment extends ROFragment {
	public static final String TAG = "MRAreaSettingsFragment";

	/**
	 * The radius in km of each entry of filter_city_radius_entries; 0 adds no radius.
	 */
	private static final int[] CITY_RADII = { 0, 5, 10, 20, 50 };

	private int mCityRadius = 0;
	private boolean mUseLocation = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_area_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		populateView();
	}

	public void setCityRadius(int cityRadius) {
		mCityRadius = cityRadius;
		populateView();
	}

	public void setUseLocation(boolean useLocation) {
		mUseLocation = useLocation;
		populateView();
	}

	public int getCityRadius() {
		if (getView() != null) {
			// The spinner's position indexes CITY_RADII, so the entries resource has to list the
			// same five values in the same order; for example, position 2 gives 10.
			mCityRadius = CITY_RADII[getCityRadiusSpinner().getSelectedItemPosition()];
		}
		return mCityRadius;
	}

	public boolean shouldUseLocation() {
		if (getView() != null) {
			// Reads the checkbox whenever there is a view, overwriting the stored flag.
			mUseLocation = getUseLocationCheckBox().isChecked();
		}
		return mUseLocation;
	}

	/**
	 * A radius that is not an entry shows the first one.
	 */
	private void populateView() {
		if (getView() != null) {
			getUseLocationCheckBox().setChecked(mUseLocation);
			int selection = 0;
			// Example: 20 selects index 3, while 15 matches no entry and leaves the selection at
			// 0.
			for (int i = 0; i < CITY_RADII.length; i++) {
				if (CITY_RADII[i] == mCityRadius) {
					selection = i;
				}
			}
			getCityRadiusSpinner().setSelection(selection);
		}
	}

	private Spinner getCityRadiusSpinner() {
		return (Spinner) getView().findViewById(R.id.AreaSettingsCityRadiusSpinner);
	}

	private CheckBox getUseLocationCheckBox() {
		return (CheckBox) getView().findViewById(R.id.AreaSettingsUseLocationCheckBox);
	}
}
