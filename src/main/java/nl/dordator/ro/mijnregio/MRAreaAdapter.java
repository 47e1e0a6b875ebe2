/*
 * Feeds a ListView with areas from the shared MRAreaStorage instance. The constructor flag decides
 * whether rows show the selected areas or all areas. Every call reads the list from storage again,
 * so storage changes show after the next data-set notification. Rows use platform text layouts: a
 * multiple-choice row while selectable, a plain row otherwise.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nl.dordator.pmkit.PMKit;

public class MRAreaAdapter extends BaseAdapter {

	public final static String TAG = "MRAreaAdapter";

	protected Context mContext;
	protected MRAreaStorage mSharedStorage;
	protected boolean mIsSelectable = true;
	protected boolean mShowSelected = false;

	public MRAreaAdapter(Context context, boolean showSelected) {
		mContext = context;
		mSharedStorage = MRAreaStorage.sharedStorage();
		mShowSelected = showSelected;
	}

	public void setIsSelectable(boolean isSelectable) {
		mIsSelectable = isSelectable;
	}

	public List<Area> getItems() {
		if (mShowSelected) return mSharedStorage.getSelectedAreas();
		return mSharedStorage.getAllAreas();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are area ids (see getItemId), so a row keeps its id while the list changes.
		return true;
	}

	@Override
	public int getCount() {
		List<Area> areas = getItems();
		if (areas != null) return areas.size();
		return 0;
	}

	@Override
	public Area getItem(int position) {
		List<Area> areas = getItems();
		// A position past the end gives null; negative positions are not checked.
		if (areas != null && position < areas.size()) {
			return areas.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		Area area = getItem(position);
		if (area != null) return area.getId();
		// -1 stands for a position with no area.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PMKit.log(TAG, "MRAreaAdapter.getView()");
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is chosen only when a row is first inflated, and recycled rows keep it.
			// Call setIsSelectable before rows exist.
			if (mIsSelectable) convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
			else convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		// Both platform layouts have a TextView at the root, so this cast holds for either.
		TextView text = (TextView) convertView;
		Area area = getItem(position);
		text.setText(area.getName());
		return convertView;
	}
}
