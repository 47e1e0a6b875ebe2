/*
 * Tablet main screen whose front panel shows a filter's news. When the filter editor starts it,
 * the intent names the filter and its order, which pick the menu item and highlight that menu
 * index. Otherwise the first filter item is shown with index 0.
 */
package nl.dordator.ro.mijnregio;

import android.support.v4.app.Fragment;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.tablet.ROTabletMainFragmentActivity;
import nl.dordator.ro.tablet.ROTabletMenuFragment;

public class MRTabletMainFragmentActivity extends ROTabletMainFragmentActivity {

	public static final String TAG = "MRTabletMainFragmentActivity";

	@Override
	public void openFrontpagePanel() {
		PMKit.log(TAG, "openFrontpagePanel()");
		MenuItem item;
		Fragment fragment;
		String filterName = getIntent().getStringExtra(MRPhoneFilterFragmentActivity.FILTER_NAME);
		int index = getIntent().getIntExtra(MRPhoneFilterFragmentActivity.FILTER_INDEX, 0);

		if (filterName != null) {
			item = Menu.getInstance(this).getFilterItem(filterName);
			setActiveMenuItemIndex(index);
		} else {
			item = Menu.getInstance(this).getFilterItem(0);
		}

		// The panel goes in at position 1 under the item's title, with ROFragment.ID passed as the
		// previous fragment id.
		fragment = MRNewsFragment.newInstance(index, item, ROFragment.ID);
		addFragment(fragment, 1, item.getTitle());
	}

	private void setActiveMenuItemIndex(int index) {
		ROTabletMenuFragment menuFragment = (ROTabletMenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment);
		menuFragment.setActiveMenuItemIndex(index);
	}
}
