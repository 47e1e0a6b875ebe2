/*
 * Shows the saved filters as a one-page, one-column drag-and-drop list that the user can reorder,
 * and writes them back whenever the activity pauses. onCreate loads the filter list and icons,
 * then attaches an inner adapter to the grid. The adapter reads and changes the same mFilters list
 * that saveFilters later persists, so a drag directly edits what gets saved. The filter whose name
 * equals the default-filter string gets its own icon.
 */
package nl.dordator.ro.mijnregio;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.phone.ROPhoneBaseFragmentActivity;

public class MRFilterListFragmentActivity extends ROPhoneBaseFragmentActivity {
	public static final String TAG = "MRFilterListFragmentActivity";

	private PagedDragDropGrid mDragDropGrid;
	private List<Filter> mFilters;
	private Drawable mIcon;
	private Drawable mMyRegionIcon;
	private String mMyRegionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIcon = getResources().getDrawable(R.drawable.ic_menu_filter);
		mMyRegionIcon = getResources().getDrawable(R.drawable.ic_menu_mijn_locatie);
		mMyRegionName = getString(R.string.mijn_regio_default_filter_name);
		// mFilters must be loaded before the adapter is attached below, because every adapter
		// method reads it and the grid can query the adapter as soon as it is set.
		mFilters = MRFilterHelper.getFilters(this);
		addContentView(R.layout.activity_filter_reorder);

		mDragDropGrid = (PagedDragDropGrid) findViewById(R.id.FilterReorderGrid);
		mDragDropGrid.setAdapter(new FilterAdapter());
		mDragDropGrid.setOnPageChangedListener(new OnPageChangedListener() {
			@Override
			public void onPageChanged(PagedDragDropGrid pagedDragDropGrid, int page) {
				PMKit.log(TAG, "onPageChanged(" + page + ")");
			}
		});
	}

	/**
	 * Persists every filter in its current state, including order values changed by swapItems.
	 */
	protected void saveFilters() {
		for (Filter filter : mFilters) {
			MRFilterHelper.saveFilter(this, filter, false);
		}
	}

	@Override
	protected void onPause() {
		// Saving on every pause keeps a reorder even when the activity is then stopped or
		// destroyed without another callback.
		saveFilters();
		super.onPause();
	}

	/**
	 * The adapter declares one page, one column and one row per filter. With a single page, moving
	 * items between pages has nothing to do, and the remove drop zone is hidden.
	 */
	private class FilterAdapter implements PagedDragDropGridAdapter {
		@Override
		public int pageCount() {
			return 1;
		}

		@Override
		public int itemCountInPage(int index) {
			return mFilters.size();
		}

		@Override
		public View view(int page, int index) {
            Filter filter = mFilters.get(index);
            LinearLayout view = new LinearLayout(MRFilterListFragmentActivity.this);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setPadding(10, 20, 20, 20);

            ImageView icon = new ImageView(MRFilterListFragmentActivity.this);
            // The special icon is chosen by display name, so any filter whose name matches the
            // default-filter string gets it.
            if (filter.getName().equals(mMyRegionName)) {
            	icon.setImageDrawable(mMyRegionIcon);
            }
            else {
            	icon.setImageDrawable(mIcon);
            }
            view.addView(icon);

            TextView name = new TextView(MRFilterListFragmentActivity.this);
            name.setText(filter.getName());
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            view.addView(name);

			// Each row is a horizontal layout with the icon followed by the name at 20dp text
			// size.
			return view;
		}

		@Override
		public int rowCount() {
			return mFilters.size();
		}

		@Override
		public int columnCount() {
			return 1;
		}

		@Override
		public void printLayout() {
		}

		@Override
		public void swapItems(int page, int indexA, int indexB) {
			// Both the order values and the list positions are exchanged, so the order value at
			// each position stays the same. For example, with orders 3 at index 0 and 7 at index
			// 2, index 0 ends up holding the moved filter now set to 3, and index 2 holds the
			// other filter now set to 7.
			Filter filterA = mFilters.get(indexA);
			Filter filterB = mFilters.get(indexB);

			PMKit.log(TAG, String.format("swapItems(%d,%d) - order(%d, %d)", indexA,
					indexB, filterA.getOrder(), filterB.getOrder()));

			int orderA = filterA.getOrder();
			filterA.setOrder(filterB.getOrder());
			filterB.setOrder(orderA);

			mFilters.set(indexA, filterB);
			mFilters.set(indexB, filterA);
		}

		@Override
		public void moveItemToPreviousPage(int page, int index) {
		}

		@Override
		public void moveItemToNextPage(int page, int index) {
		}

		@Override
		public void deleteItem(int page, int index) {
		}

		@Override
		public int deleteDropZoneLocation() {
			return 0;
		}

		@Override
		public boolean showRemoveDropZone() {
			return false;
		}
	}
}
