/*
 * Opens the first section of the menu as the phone front page and loads that page's extra settings
 * in the background. onCreate takes the first entry, which is the first filter when RO.isMijnRegio
 * is true and otherwise the first menu item. It stores the entry's URL in mUrl before the parent
 * sets up its news fragment, then asks ROTabletMenuHelper for the front page. The result fills the
 * shared NavigationItems and Menu singletons, and invalidateOptionsMenu rebuilds the action bar
 * from them.
 */
package nl.dordator.ro.phone;

import android.os.Bundle;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.models.Frontpage;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.models.NavigationItem;
import nl.dordator.ro.models.NavigationItems;
import nl.dordator.ro.models.Preferences;
import nl.dordator.ro.models.RemoteMenuItem;
import nl.dordator.ro.tablet.ROTabletMenuHelper;

public class ROPhoneMainFragmentActivity extends ROPhoneNewsFragmentActivity {
	public static final String TAG = "ROPhoneMainFragmentActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PMKit.log(TAG, "onCreate()");

		// This must come before super.onCreate: the parent reads the "url" extra only while mUrl
		// is null, and builds its fragment from mUrl.
		mUrl = getSectionUrl();

		super.onCreate(savedInstanceState);

		setSectionName(getSectionName());
		getSherlock().getActionBar().setHomeButtonEnabled(false);

		loadFrontpage(mUrl);
		breakingCheck();
	}

	private String getSectionName() {
		String sectionName = null;
		MenuItem menuItem = getMenuItem();
		if (menuItem != null) {
			sectionName = menuItem.getTitle();
		}
		return sectionName;
	}

	private String getSectionUrl() {
		String url = null;
		MenuItem menuItem = getMenuItem();
		if (menuItem != null) {
			url = menuItem.getUrl();
		}
		return url;
	}

	private MenuItem getMenuItem() {
		Menu menu = Menu.getInstance(this);
		// get(0) needs the chosen list to hold at least one entry.
		return RO.isMijnRegio(this) ? menu.getFilters(this).get(0) : menu.getItems().get(0);
	}

	private void loadFrontpage(String url) {
		PMKit.log(TAG, "loadFrontpage()");

		// With no menu entry the URL is null, so the front page is never fetched and the menus
		// keep their current contents.
		if (url != null) {
			ROTabletMenuHelper helper = new ROTabletMenuHelper();
			helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

				@Override
				public void onHelperResult(Object result) {
					PMKit.log(TAG, "onHelperResult()");

					// Any result other than a Frontpage is ignored.
					if (result instanceof Frontpage) {
						setNavigationItems(((Frontpage) result).getNavigationItems());
						setPreferences(((Frontpage) result).getPreferences());
					}
				}

				@Override
				public void onHelperException(Exception exception) {
					PMKit.log(TAG, "onHelperException()");
					PMKit.printStackTrace(exception);
				}
			});
			helper.loadFrontpage(url);
		}
	}

	private void setNavigationItems(List<NavigationItem> items) {
		PMKit.log(TAG, "setNavigationItems()");

		NavigationItems.getInstance().setItems(items);
		invalidateOptionsMenu();
	}

	private void setPreferences(Preferences preferences) {

		if (preferences != null) {
			setMenuItems(preferences.getMenuItems());
		} else {
			// Front page settings without preferences put the menu back to its reset state.
			Menu.reset(this);
		}
	}

	private void setMenuItems(List<RemoteMenuItem> items) {

		// A null or empty list resets the menu. Otherwise every remote item is inserted first and
		// the action bar is rebuilt once, after the loop.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				setMenuItem(items.get(i));
			}
			invalidateOptionsMenu();
		} else {
			Menu.reset(this);
		}
	}

	private void setMenuItem(RemoteMenuItem item) {

		if (item != null) {
			Menu menu = Menu.getInstance(this);
			// The remote position is counted from 1, so position 3 is inserted at index 2.
			menu.addItem(item.getPosition() - 1, item);
		}
	}

	private void breakingCheck() {
		PMKit.log(TAG, "breakingCheck()");
		RO.breakingCheck(this);
	}

}
