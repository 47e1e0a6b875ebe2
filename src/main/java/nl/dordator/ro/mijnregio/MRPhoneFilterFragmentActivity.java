/*
 * Creates or edits a named filter of areas, then opens the news for the saved filter. onCreate
 * reads the filter name from the intent: no name means a new filter, the default filter's name
 * loads the my-location layout, and any other name loads the stored filter into the selector,
 * picker and settings fragments. Selected areas are shared through MRAreaStorage, which the
 * selector clears on each type change and finishWithFilter resets at the end. Saving checks the
 * name and builds a Filter from the fragments and the storage. It then saves or updates the filter
 * through MRFilterHelper and hands it to finishWithFilter, which starts the tablet main activity
 * or the phone news activity.
 */
package nl.dordator.ro.mijnregio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.phone.ROPhoneBaseFragmentActivity;

public class MRPhoneFilterFragmentActivity extends ROPhoneBaseFragmentActivity {

	public static final String TAG = "MRPhoneFilterFragmentActivity";

	/*
	 * PUBLIC CONSTANTS
	 */
	public static final String FILTER_NAME = "filter-name";
	public static final String FILTER_INDEX = "filter-index";
	/**
	 * Longest name validateName accepts; a 21-character name gets the too-long message.
	 */
	public static final int MAX_FILTER_NAME_LENGTH = 20;

	/*
	 * PROTECTED VARIABLES
	 */
	protected MRFilterSelectorFragment mFilterSelectorfragment;
	protected MRAreaPickerFragment mAreaPickerFragment;
	protected MRAreaSettingsFragment mSettingsFragment;
	protected MRMyLocationFilterFragment mMyLocationFragment;
	/**
	 * The loaded filter while editing; each save attempt that passes the name check replaces it
	 * with a newly built Filter.
	 */
	protected Filter mActiveFilter;

	/*
	 * PUBLIC VARIABLES
	 */
	public boolean mIsNewFilter = true;
	/**
	 * The name from the intent, kept unchanged as the key for updating and removing the stored
	 * filter even after a rename. Whenever it is set, mIsNewFilter becomes false.
	 */
	public String mFilterName = null;
	/**
	 * True when the name equals the default filter's name; that filter uses the my-location screen
	 * and has no remove item.
	 */
	public boolean isDefaultFilter = false;

	/*
	 * LIFE CYCLE
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		PMKit.log(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFilterName = extras.getString(FILTER_NAME);
			if (mFilterName != null) {
				mIsNewFilter = false;

				if (mFilterName.equals(getString(R.string.mijn_regio_default_filter_name))) {
					isDefaultFilter = true;
				}
			}
		}

		// The default filter gets only the my-location fragment, so the selector, picker and
		// settings fields stay null on that path.
		if (isDefaultFilter) {
			addContentView(R.layout.activity_my_location_filter);
			mMyLocationFragment = (MRMyLocationFilterFragment) getSupportFragmentManager()
					.findFragmentById(R.id.MyLocationFilterFragment);
		} else {
			addContentView(R.layout.activity_filter);
			setSelector();

			if (mFilterName != null) {
				populateActiveFilter(mFilterName);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the picker each time the activity comes back to the front.
		if (mAreaPickerFragment != null) {
			mAreaPickerFragment.refresh();
		}
	}

	/*
	 * ACTION BAR MENU
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The remove item is dropped for the default filter, so that filter cannot be deleted from
		// here. The items are inflated only once, as the menu is prepared again and again.
		if (menu.findItem(R.id.menu_filter_accept) == null) {
			this.getSupportMenuInflater().inflate(R.menu.phone_location_accept, menu);
		}
		if (isDefaultFilter) {
			menu.removeItem(R.id.menu_filter_remove);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_filter_remove:
			removeFilter();
			break;
		case R.id.menu_filter_accept:
			save();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * PROTECTED METHODS
	 */
	protected void populateActiveFilter(String filterName) {
		PMKit.log(TAG, "populateActiveFilter()");
		// Switching to the stored type creates the picker and settings before they are filled; the
		// settings receive values only for City filters.
		mActiveFilter = MRFilterHelper.getFilter(this, filterName);
		PMKit.log(TAG, "filter: " + mActiveFilter.toLogString());
		FilterType type = mActiveFilter.getType();
		setFilterFragment(type.ordinal());
		mFilterSelectorfragment.setFilterName(mActiveFilter.getName());

		if (type == FilterType.City) {
			mSettingsFragment.setCityRadius(mActiveFilter.getCityRadius());
			mSettingsFragment.setUseLocation(mActiveFilter.shouldUseLocation());
		}

		// The stored selection goes into the shared storage, where the picker and saveFilter read
		// it.
		MRAreaStorage stor = MRAreaStorage.sharedStorage();
		stor.setSelectedIDs(mActiveFilter.getAreaIds());
		stor.setSelectedAreas(mActiveFilter.getAreas());
	}

	/*
	 * PRIVATE METHODS
	 */
	private void setSelector() {

		mFilterSelectorfragment = (MRFilterSelectorFragment) getSupportFragmentManager()
				.findFragmentById(R.id.FilterSelectorFragment);

		mFilterSelectorfragment
				.setOnSelectionChangeListener(new MRFilterSelectorFragment.OnSelectionChangeListener() {

					@Override
					public void onSelectionChanged(int selected) {
						// When the user changes the type, both area lists in storage are cleared,
						// so areas of the old type are not saved with the new one.
						setFilterFragment(selected);
						MRAreaStorage storage = MRAreaStorage.sharedStorage();

						storage.getAllAreas().clear();
						storage.getSelectedAreas().clear();
					}
				});
	}

	private void setFilterFragment(int index) {
		// The index is a FilterType ordinal, coming from the selector or from
		// populateActiveFilter.
		FilterType type = FilterType.values()[index];

		// Another type takes a new picker, and new settings after it. setType is called only at
		// creation.
		if (mAreaPickerFragment != null && mAreaPickerFragment.getType() != type) {
			removeFragment(mAreaPickerFragment);
			removeFragment(mSettingsFragment);
			mAreaPickerFragment = null;
			mSettingsFragment = null;
		}
		if (mAreaPickerFragment == null) {
			mAreaPickerFragment = new MRAreaPickerFragment();
			mAreaPickerFragment.setType(type);
			addFragment(mAreaPickerFragment);
		}

		// Settings are added for every type but shown only for City.
		if (mSettingsFragment == null) {
			mSettingsFragment = new MRAreaSettingsFragment();
			addFragment(mSettingsFragment);
		}

		if (FilterType.values()[index] == FilterType.City) {
			showFragment(mSettingsFragment);
		} else {
			hideFragment(mSettingsFragment);
		}
	}

	private void showFragment(ROFragment f) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(f);
		ft.commit();
	}

	private void hideFragment(ROFragment f) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(f);
		ft.commit();
	}

	private void addFragment(ROFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.InnerContainer, fragment);
		ft.commit();
	}

	private void removeFragment(ROFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	private void save() {
		if (isDefaultFilter) {
			saveMyLocationFilter();
		} else {
			saveFilter();
		}
	}

	private void saveMyLocationFilter() {
		// MRMyLocationFilterFragment.save decides success; on false the screen stays open.
		if (mMyLocationFragment.save()) {
			finishWithFilter(mMyLocationFragment.getFilter());
		}
	}

	private void saveFilter() {
		PMKit.log(TAG, "saveFilter()");
		String name = mFilterSelectorfragment.getFilterName();

		String nameError = validateName(name);
		if (nameError != null) {
			showDialog(nameError);
		} else {
			mActiveFilter = new Filter();
			mActiveFilter.setName(name);

			// useLocation stays false unless the settings fragment asks for it, and then the
			// radius is copied from the default filter.
			boolean useLocation = false;
			if (mSettingsFragment != null) {
				useLocation = mSettingsFragment.shouldUseLocation();
				PMKit.log(TAG, "useLocation: " + useLocation);
				if (useLocation) {
					mActiveFilter.setRadius(MRFilterHelper.getFilter(
							this,
							getString(R.string.mijn_regio_default_filter_name)).getRadius(this));
				}

				int cityRadius = mSettingsFragment.getCityRadius();
				PMKit.log(TAG, "cityRadius: " + cityRadius);
				mActiveFilter.setCityRadius(cityRadius);
			}

			// The type comes from the picker. Only City, Municipality and Region are saved; any
			// other type gets the no-type dialog.
			FilterType type = mAreaPickerFragment.getType();
			mActiveFilter.setUseLocation(useLocation);
			mActiveFilter.setType(type);
			switch (type) {
			case City:
			case Municipality:
			case Region:
				List<Area> areas = MRAreaStorage.sharedStorage().getSelectedAreas();

				PMKit.log(TAG,
						String.format("areas.size() = %d, useLocation: %s", areas.size(),
								useLocation ? "YES" : "NO"));

				// A filter needs at least one area unless it uses the location; a City filter with
				// no areas but useLocation on is still saved.
				if (areas.size() == 0 && !useLocation) {
					PMKit.log(TAG, "No areas saved");
					String title = FilterType.getTitlePlural(this, type);
					showDialog(getString(R.string.filter_no_areas_selected, title));
				} else {
					mActiveFilter.setAreas(areas);

					// A new filter takes the current filter count as its order, which places it
					// after the existing ones.
					if (mIsNewFilter) {
						mActiveFilter.setOrder(MRFilterHelper.getFilterCount(this));
					}

					for (Area a : mActiveFilter.getAreas()) {
						PMKit.log(TAG, a.getId() + " : " + a.getName());
					}

					boolean success;
					if (mIsNewFilter) {
						success = MRFilterHelper.saveFilter(this, mActiveFilter);
					} else {
						// The name the editor opened with identifies the stored filter to update.
						success = MRFilterHelper.updateFilter(this, mFilterName, mActiveFilter);
					}

					if (success) {
						finishWithFilter(mActiveFilter);
					} else {
						showDialog(getString(R.string.filter_save_failed));
					}
				}
				break;
			default:
				showDialog(getString(R.string.filter_no_type_selected));
				break;
			}
		}
	}

	protected void finishWithFilter(Filter filter) {
		// Feed URL is the base URL, then "feed/", then the link MRLinkHelper builds from the
		// filter.
		String url = getString(R.string.base_url)
				+ "feed/"
				+ MRLinkHelper.getLink(this, filter);
		// Tablets reopen the main activity with the filter's name and order, which it uses as the
		// menu index. Phones open the news activity with the feed URL and clear the stack above it
		// only when editing.
		if (RO.isTabletPlatform(this)) {
			Intent intent = new Intent(this.getApplicationContext(),
					MRTabletMainFragmentActivity.class);
			intent.putExtra(FILTER_NAME, filter.getName());
			intent.putExtra(FILTER_INDEX, filter.getOrder());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this.getApplicationContext(),
					MRPhoneNewsFragmentActivity.class);
			if (!mIsNewFilter) {
				PMKit.log(TAG, "Not a new filter, clear top");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			intent.putExtra("name", filter.getName());
			intent.putExtra("url", url);
			intent.putExtra("type", "news");

			startActivity(intent);
			finish();
		}

		// Runs after either branch, so the shared area storage starts empty for the next editor.
		MRAreaStorage.reset();
	}

	private void removeFilter() {
		// After the removal, the default filter is shown in its place.
		MRFilterHelper.removeFilter(this, mFilterName);
		Filter defaultFilter = MRFilterHelper.getFilter(this,
				getString(R.string.mijn_regio_default_filter_name));
		finishWithFilter(defaultFilter);
	}

	private String validateName(String name) {
		if (name == null || name.length() == 0) {
			return getString(R.string.filter_name_validate_empty);
		}

		if (name.contains("\n") || name.length() > MAX_FILTER_NAME_LENGTH) {
			return getString(R.string.filter_name_validate_too_long);
		}

		// A new name must not exist yet; an edited filter may keep its own name but may not take
		// another existing one.
		if ((mIsNewFilter && MRFilterHelper.filterExists(this, name))
				|| (!mIsNewFilter && !mFilterName.equals(name) && MRFilterHelper
						.filterExists(this, name))) {
			return getString(R.string.filter_name_validate_exists_already);
		}

		return null;
	}

	public void showDialog(String message) {
		RODialog dialog = new RODialog(this);
		dialog.setMessage(message);
		dialog.show();
	}
}
