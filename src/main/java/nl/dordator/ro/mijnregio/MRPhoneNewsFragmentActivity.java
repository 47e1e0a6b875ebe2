/*
 * Phone screen that shows one filter's news in an MRNewsFragment and adds an edit action to the
 * action bar. The URL comes from the intent; without one, the first filter menu item supplies both
 * URL and name. Choosing edit opens MRPhoneFilterFragmentActivity for the current name.
 */
package nl.dordator.ro.mijnregio;

import android.content.Intent;
import android.os.Bundle;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.phone.ROPhoneNewsFragmentActivity;

public class MRPhoneNewsFragmentActivity extends ROPhoneNewsFragmentActivity {

	public static final String TAG = "MRPhoneNewsFragmentActivity";
	protected static final int EDIT_FILTER = 491;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PMKit.log(TAG, "onCreate()");
		// Filled in before super.onCreate is called; when the intent carries a url, mName is not
		// assigned here.
		super.mUrl = this.getIntent().getStringExtra("url");
		if (mUrl == null) {
			MenuItem fi = Menu.getInstance(this).getFilterItem(0);
			super.mUrl = fi.getUrl();
			super.mName = fi.getTitle();
		}

		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		PMKit.log(TAG, "onPrepareOptionsMenu()");
		com.actionbarsherlock.view.MenuItem menuItem;
		// Added only once, as this method runs each time the menu is prepared.
		if (menu.findItem(EDIT_FILTER) == null) {
			menuItem = menu.add(NEWS_ITEMS_MENU_GROUP, EDIT_FILTER, 1,
					R.string.menu_filter_edit);
			menuItem.setIcon(R.drawable.ic_actionbar_edit);
			menuItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		PMKit.log(TAG, "onOptionsItemSelected()");
		int itemId = item.getItemId();
		// Only the edit item in the news items group is handled here; everything else goes to the
		// base class.
		if (item.getGroupId() == NEWS_ITEMS_MENU_GROUP) {
			switch (itemId) {
			case EDIT_FILTER:
				edit();
				return true;

			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setFragment() {
		PMKit.log(TAG, "setFragment()");
		// Arguments use the keys MRNewsFragment reads: "url" for loading and "name" for the title.
		this.mFragment = new MRNewsFragment();
		Bundle args = new Bundle();
		args.putString("url", mUrl);
		args.putString("name", mName);
		this.mFragment.setArguments(args);
	}

	private void edit() {
		PMKit.log(TAG, "edit()");
		Intent intent = new Intent(this, MRPhoneFilterFragmentActivity.class);
		intent.putExtra(MRPhoneFilterFragmentActivity.FILTER_NAME, this.mName);
		this.startActivity(intent);
	}
}
