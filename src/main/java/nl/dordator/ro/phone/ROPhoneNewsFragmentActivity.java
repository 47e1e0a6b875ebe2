/*
 * Hosts an RONewsFragment for one section in the container. The section's URL and name come from
 * fields that a subclass may set before super.onCreate, or otherwise from the intent extras. The
 * action bar gets icon items built from the shared NavigationItems list, plus a refresh item. A
 * navigation item opens ROPhoneWebFragmentActivity with that item's link. Refresh asks the
 * fragment to load mUrl again. Subclasses can override setFragment and refresh to change how the
 * fragment is built and reloaded.
 */
package nl.dordator.ro.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROMenuIconHelper;
import nl.dordator.ro.base.RONewsFragment;
import nl.dordator.ro.models.NavigationItem;
import nl.dordator.ro.models.NavigationItems;

public class ROPhoneNewsFragmentActivity extends ROPhoneBaseFragmentActivity {
	public static final String TAG = "ROPhoneNewsFragmentActivity";
	/**
	 * Navigation item i gets id 200 + i in group 200. Refresh has the fixed id 401 in group 400.
	 */
	protected static final int NAVIGATION_ITEMS_MENU_GROUP = 200, NEWS_ITEMS_MENU_GROUP = 400, REFRESH_MENU_NEWS = 401;
	protected String mUrl;
	protected String mName;
	protected RONewsFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The null checks let a subclass's values win over the intent extras.
		if (mUrl == null) {
			mUrl = getIntent().getStringExtra("url");
		}

		if (mName == null) {
			mName = getIntent().getStringExtra("name");
		}
		// The fragment must exist before the transaction below puts it into the container.
		setFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.Container, mFragment);
		ft.commit();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		PMKit.log(TAG, "onPrepareOptionsMenu()");

		List<NavigationItem> items = NavigationItems.getInstance().getItems();

		if (items != null) {

			for (int i = 0; i < items.size(); i++) {

				/*
				 * Als er minder dan 3 items zijn: voeg bij alle posities toe
				 * Als er 3 of meer items zijn: voeg alleen bij de eerste en derde positie toe
				 */
				if (items.size() < 3 || (items.size() >= 3 && i == 0) || i == 2) {
					int id = i + NAVIGATION_ITEMS_MENU_GROUP;

					// This method runs on every menu preparation, so the id lookup keeps items
					// from being added twice.
					if (menu.findItem(id) == null) {
						NavigationItem item = items.get(i);
						MenuItem menuItem = menu.add(NAVIGATION_ITEMS_MENU_GROUP, id, i, "");
						menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						// The title is empty, so the item shows only the icon that this background
						// fetch sets later.
						ROMenuIconHelper.getInstance().fetchImageOnThread(this, item.getImageLink(), menuItem);
					}
				}
			}
		}

		if (menu.findItem(REFRESH_MENU_NEWS) == null) {
			MenuItem refreshItem = menu.add(NEWS_ITEMS_MENU_GROUP, REFRESH_MENU_NEWS, 2, R.string.menu_refresh);
			refreshItem.setIcon(R.drawable.ic_actionbar_refresh);
			refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PMKit.log(TAG, "onOptionsItemSelected()");
		// Any group 400 item, including an unknown id, counts as handled.
		boolean returnValue = true;

		int id = item.getItemId();

		if (item.getGroupId() == NEWS_ITEMS_MENU_GROUP) {

			switch (id) {
				case REFRESH_MENU_NEWS:
					refresh();
					break;
				default:
					break;
			}
		} else if (item.getGroupId() == NAVIGATION_ITEMS_MENU_GROUP) {
			// The id maps back to a list index, so 202 opens item 2.
			openNavigationItem(item.getItemId() - NAVIGATION_ITEMS_MENU_GROUP);
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	protected void setFragment() {
		mFragment = new RONewsFragment();

		Bundle args = new Bundle();
		args.putString("url", mUrl);
		args.putString("name", mName);
		mFragment.setArguments(args);
	}

	protected void refresh() {
		PMKit.log(TAG, "refresh()");
		mFragment.loadSection(mUrl);
	}

	private void openNavigationItem(int position) {
		List<NavigationItem> items = NavigationItems.getInstance().getItems();

		// A null list opens nothing. The index comes from an id built from this same shared list
		// in onPrepareOptionsMenu.
		if (items != null) {
			NavigationItem item = items.get(position);

			Intent intent = new Intent(this, ROPhoneWebFragmentActivity.class);
			intent.putExtra("name", item.getTitle());
			intent.putExtra("url", item.getContentLink());
			intent.putExtra("type", "web");
			intent.putExtra("index", position);
			startActivity(intent);
		}
	}

}
