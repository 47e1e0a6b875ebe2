/*
 * onViewCreated wires up both lists, the buttons and the search field, then starts loadAreas.
 * setAreas flattens the response into MRAreaStorage's all-areas list and records the province of
 * each nested area. addArea and removeCheckedAreas edit the storage's selected list in place, and
 * each then calls refresh to redraw both lists, the remove button and the map. Most helpers look
 * up views through getView, so setType must come first, and nothing but refresh and setAreas may
 * run before onViewCreated or after the view is gone.
 */
package nl.dordator.ro.mijnregio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.base.ROHelper;

/**
 * Picks the areas of a filter of one type. The selected areas are listed with a remove button for
 * the checked ones; the add button opens a search field over all areas of the type, loaded from
 * base_url + FilterType.getPath, and a tap adds one. Both lists live in MRAreaStorage.
 * Municipalities and regions come inside their provinces, whose map is shown.
 */
public class MRAreaPickerFragment extends ROFragment {
	public static final String TAG = "MRAreaPickerFragment";

	/**
	 * Chooses the texts, the server path and which map helper is used.
	 */
	private FilterType mType;
	private MRAreaAdapter mSelectedAdapter;
	private MRAreaFilterableAdapter mAllAdapter;
	/**
	 * The province of each area loaded inside one, by area id.
	 */
	private Map<Integer, String> mProvinces = new HashMap<Integer, String>();

	/**
	 * Must be called before the fragment is added.
	 */
	public void setType(FilterType type) {
		mType = type;
	}

	public FilterType getType() {
		return mType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_area_picker, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSelectedAdapter = new MRAreaAdapter(getActivity(), true);
		mAllAdapter = new MRAreaFilterableAdapter(getActivity());
		mAllAdapter.setIsSelectable(false);

		TextView description = (TextView) view.findViewById(R.id.AreaPickerDescriptionTextView);
		description.setText(FilterType.getDescription(getActivity(), mType));

		ListView selected = getSelectedListView();
		// Multiple choice lets several selected areas be checked at once; the checked positions
		// drive both the remove button and removeCheckedAreas.
		selected.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		selected.setAdapter(mSelectedAdapter);
		selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Every tap toggles a check, so the button's title and its enabled state are
				// worked out again.
				updateRemoveButton();
			}
		});

		view.findViewById(R.id.AreaPickerRemoveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeCheckedAreas();
			}
		});

		Button add = (Button) view.findViewById(R.id.AreaPickerAddButton);
		add.setText(FilterType.getAddButtonTitle(getActivity(), mType));
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchVisible(true);
			}
		});

		EditText search = getSearchEditText();
		search.setHint(FilterType.getTitle(getActivity(), mType));
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters the full list again with the current text. The setText call in
				// setSearchVisible also fires this, which resets the filter.
				mAllAdapter.getFilter().filter(s.toString());
			}
		});

		ListView all = (ListView) view.findViewById(R.id.AreaPickerAllListView);
		all.setAdapter(mAllAdapter);
		all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The tapped area goes to addArea, which also closes the search.
				addArea(mAllAdapter.getItem(position));
			}
		});

		// Runs while nothing is checked yet, so the button starts disabled. loadAreas answers
		// later, through its listener.
		updateRemoveButton();
		loadAreas();
	}

	/**
	 * Shows the areas of MRAreaStorage again, once the view exists.
	 */
	public void refresh() {
		// Callers may refresh before the view exists or after it is gone; without this check, the
		// findViewById calls in updateRemoveButton and updateMap would throw.
		if (getView() != null) {
			mSelectedAdapter.notifyDataSetChanged();
			mAllAdapter.notifyDataSetChanged();
			updateRemoveButton();
			updateMap();
		}
	}

	private void loadAreas() {
		// Declared final so the listener can hand it to the error dialog.
		final String url = getString(R.string.base_url) + FilterType.getPath(mType);
		MRHelper helper = new MRHelper();
		helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

			@Override
			public void onHelperResult(Object result) {
				// The parser gives null or its JSONException for a list it cannot read.
				if (result instanceof List) {
					// The cast is unchecked; the elements are then used as Area.
					setAreas((List<Area>) result);
				} else {
					// A result that is neither a list nor an exception arrives here as null.
					onHelperException(result instanceof Exception ? (Exception) result : null);
				}
			}

			@Override
			public void onHelperException(Exception exception) {
				PMKit.log(TAG, "onHelperException()");
				// The request may finish after the fragment has left its activity; then no dialog
				// is shown.
				if (getActivity() != null) {
					RODialog dialog = new RODialog(getActivity());
					dialog.setMessage(getString(R.string.parse_error));
					dialog.setException(exception, url);
					dialog.show();
				}
			}
		});
		helper.loadAreas(url);
	}

	/**
	 * Areas inside provinces are the ones to pick; the provinces themselves only name the map.
	 */
	private void setAreas(List<Area> areas) {
		// The storage list is cleared and refilled in place, so every holder of this list object
		// sees the new areas.
		List<Area> all = MRAreaStorage.sharedStorage().getAllAreas();
		all.clear();
		mProvinces.clear();
		for (Area area : areas) {
			// Example: a province holding three municipalities adds those three and maps each of
			// their ids to the province's name. An area with a null list is added as it is, with
			// no province recorded.
			if (area.getAreas() == null) {
				all.add(area);
			} else {
				for (Area inside : area.getAreas()) {
					all.add(inside);
					mProvinces.put(inside.getId(), area.getName());
				}
			}
		}
		// An answer that arrives after the view is gone updates only the storage. Otherwise the
		// filter runs again with the current search text, so the results shown match the new list.
		if (getView() != null) {
			mAllAdapter.getFilter().filter(getSearchEditText().getText().toString());
			refresh();
		}
	}

	private void addArea(Area area) {
		List<Area> selected = MRAreaStorage.sharedStorage().getSelectedAreas();
		boolean isSelected = false;
		for (Area current : selected) {
			// Matches by id rather than by object, so a freshly loaded area counts as selected
			// when a stored one has the same id. The loop does not stop at the first match.
			isSelected |= current.getId() == area.getId();
		}
		if (!isSelected) {
			selected.add(area);
		}
		// Closing the search also clears its text and its filter.
		setSearchVisible(false);
		refresh();
	}

	private void removeCheckedAreas() {
		ListView list = getSelectedListView();
		SparseBooleanArray checked = list.getCheckedItemPositions();
		List<Area> selected = MRAreaStorage.sharedStorage().getSelectedAreas();
		// Walks backwards so that removing one index does not shift positions still to be checked.
		// Example: with 1 and 3 of 5 checked, 3 is removed first, then 1.
		for (int i = selected.size() - 1; i >= 0; i--) {
			if (checked.get(i)) {
				selected.remove(i);
			}
		}
		// The checks are cleared because the old positions now point at other areas.
		list.clearChoices();
		refresh();
	}

	private void setSearchVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		// Clearing the text resets the filter through the watcher.
		getSearchEditText().setText("");
		getSearchEditText().setVisibility(visibility);
		getView().findViewById(R.id.AreaPickerAllListView).setVisibility(visibility);
	}

	/**
	 * The button names one or more areas as they are checked, and is off while none is.
	 */
	private void updateRemoveButton() {
		SparseBooleanArray checked = getSelectedListView().getCheckedItemPositions();
		int count = 0;
		// Only positions the adapter still has are counted.
		for (int i = 0; i < mSelectedAdapter.getCount(); i++) {
			if (checked.get(i)) {
				count++;
			}
		}
		Button remove = (Button) getView().findViewById(R.id.AreaPickerRemoveButton);
		// The boolean picks the plural title once two or more are checked.
		remove.setText(FilterType.getRemoveButtonTitle(getActivity(), mType, count > 1));
		remove.setEnabled(count > 0);
	}

	/**
	 * The map of the province of the last selected area, else of the first area listed; none for
	 * cities or a province without a map.
	 */
	private void updateMap() {
		List<Area> selected = MRAreaStorage.sharedStorage().getSelectedAreas();
		List<Area> all = MRAreaStorage.sharedStorage().getAllAreas();
		String province = null;
		// Stops at the first selected area, counting from the end, that has a province. Example:
		// with [A in X, city B] selected, B has none, so X is used.
		for (int i = selected.size() - 1; i >= 0 && province == null; i--) {
			province = mProvinces.get(selected.get(i).getId());
		}
		// When no selected area has a province, the first loaded area stands in.
		if (province == null && !all.isEmpty()) {
			province = mProvinces.get(all.get(0).getId());
		}

		Bitmap map = null;
		if (province != null) {
			MRMapHelper helper = new MRMapHelper(getActivity());
			// The Region type uses the region map; every other type uses the municipality map.
			if (mType == FilterType.Region) {
				map = helper.getMapForRegions(province);
			} else {
				map = helper.getMapForMunicipalities(province);
			}
		}
		ImageView view = (ImageView) getView().findViewById(R.id.AreaPickerMapImageView);
		view.setImageBitmap(map);
		// A null bitmap hides the view.
		view.setVisibility(map != null ? View.VISIBLE : View.GONE);
	}

	private ListView getSelectedListView() {
		// This and getSearchEditText both need the view, so call them only after onViewCreated.
		return (ListView) getView().findViewById(R.id.AreaPickerSelectedListView);
	}

	private EditText getSearchEditText() {
		return (EditText) getView().findViewById(R.id.AreaPickerSearchEditText);
	}
}
