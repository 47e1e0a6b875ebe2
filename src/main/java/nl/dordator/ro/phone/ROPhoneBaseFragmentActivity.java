/*
 * Base phone activity. onCreate sets R.layout.main, wires the navigation drawer and binds
 * RORadioService; the connected service is handed to subclasses through getRadioService. The
 * drawer list is rebuilt from Menu on every resume and every options-menu preparation. Clicking an
 * entry closes the drawer and maps the entry's type to a screen class, which is started with the
 * entry's title, url, type and row. Subclasses inflate their content into R.id.Container through
 * addContentView and label the screen with setSectionName.
 */
package nl.dordator.ro.phone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitRadioService;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.RONavigationDrawerAdapter;
import nl.dordator.ro.base.RONavigationDrawerItem;
import nl.dordator.ro.base.RORadioService;
import nl.dordator.ro.base.RORadioServiceActivity;
import nl.dordator.ro.mijnregio.MRFilterListFragmentActivity;
import nl.dordator.ro.mijnregio.MRPhoneFilterFragmentActivity;
import nl.dordator.ro.mijnregio.MRPhoneNewsFragmentActivity;
import nl.dordator.ro.models.Menu;

/**
 * Base of the phone screens: R.layout.main with its navigation drawer of the menu items, and the
 * bound radio service.
 */
public class ROPhoneBaseFragmentActivity extends SherlockFragmentActivity implements RORadioServiceActivity {
	public static final String TAG = "ROPhoneBaseFragmentActivity";

	/**
	 * Set in setNavigationDrawer. onOptionsItemSelected checks it for null before toggling the
	 * drawer.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;

	/* RADIO SERVICE */
	private RORadioService mRadioService;
	/**
	 * True only between onServiceConnected and onServiceDisconnected. onDestroy unbinds only while
	 * it is set.
	 */
	private boolean mBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			PMKit.log(TAG, "onServiceConnected()");

			PMKitRadioService.PMKitRadioBinder binder = (PMKitRadioService.PMKitRadioBinder) service;
			// Binding completes asynchronously after onCreate, so mRadioService stays null until
			// this callback runs.
			mRadioService = (RORadioService) binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			PMKit.log(TAG, "onServiceDisconnected()");
			// Only the flag is cleared here, so getRadioService still returns the last service
			// object.
			mBound = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		setNavigationDrawer();
		getSupportActionBar().setHomeButtonEnabled(true);

		// BIND_AUTO_CREATE creates the service if it is not running. The connection result arrives
		// later through mConnection.
		bindService(new Intent(this, RORadioService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filters added, changed, removed or reordered on the screens left show on the way back.
		loadNavigationDrawer();
	}

	@Override
	protected void onDestroy() {
		// Unbinding a connection that is not bound throws IllegalArgumentException, so the flag
		// guards the call.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}

		super.onDestroy();
	}

	@Override
	public RORadioService getRadioService() {
		// Returns null until the service has connected, so callers early in the screen's life must
		// handle null.
		return mRadioService;
	}

	/**
	 * Wires the drawer of the current content view, R.layout.main, to the menu items.
	 */
	protected void setNavigationDrawer() {
		// Both views must exist in the current content view. A layout without the list view makes
		// the setOnItemClickListener call below throw NullPointerException.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.NavigationDrawerLayout);
		mDrawerListView = (ListView) findViewById(R.id.NavigationDrawerListView);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the adapter built in loadNavigationDrawer returning an
				// RONavigationDrawerItem for every row.
				RONavigationDrawerItem item = (RONavigationDrawerItem) parent.getItemAtPosition(position);
				mDrawerLayout.closeDrawer(mDrawerListView);
				// position is the row index in the drawer and becomes the index extra of the
				// opened screen.
				openMenuItem(item.getMenuItem(), position);
			}
		});
		// Fills the list once now. onResume, which follows onCreate, fills it again.
		loadNavigationDrawer();
	}

	/**
	 * The menu may have changed (a remote item, a reset), so the list is built from it anew.
	 */
	private void loadNavigationDrawer() {
		Menu menu = Menu.getInstance(this);
		RONavigationDrawerAdapter adapter = new RONavigationDrawerAdapter(this);
		// In Mijn Regio mode the drawer lists getMRTabletMenu, otherwise the menu's normal items.
		for (nl.dordator.ro.models.MenuItem item : RO.isMijnRegio(this) ? menu.getMRTabletMenu() : menu.getItems()) {
			adapter.addItem(item);
		}
		// A fresh adapter replaces the old one each time, so the whole list is rebuilt rather than
		// updated.
		mDrawerListView.setAdapter(adapter);
	}

	/**
	 * Sets the action bar title and reports the same name through ROAnalytics.sectionView on every
	 * call.
	 */
	protected void setSectionName(String name) {
		getSupportActionBar().setTitle(name);
		ROAnalytics.getInstance(this).sectionView(name);
	}

	/**
	 * Inflates a layout into the container, so its fragments belong to this activity.
	 */
	protected void addContentView(int layoutResId) {
		// Because a root is given, inflate attaches the new views to the container.
		getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.Container));
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Skips the rebuild while the drawer list is not set. Otherwise every options-menu
		// preparation refreshes the drawer from Menu.
		if (mDrawerListView != null) {
			loadNavigationDrawer();
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button enabled in onCreate toggles the drawer. Returning true stops further
		// handling of the click.
		if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(mDrawerListView)) {
				mDrawerLayout.closeDrawer(mDrawerListView);
			} else {
				mDrawerLayout.openDrawer(mDrawerListView);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the phone screen of the item's type with the extras name, url, type and index.
	 */
	private void openMenuItem(nl.dordator.ro.models.MenuItem item, int index) {
		// type must not be null, or the equals calls below throw. A type that matches no branch
		// leaves screen null, and nothing opens.
		String type = item.getType();
		PMKit.log(TAG, "openMenuItem() type: " + type);

		Class<?> screen = null;
		// Pairs of spellings such as "nieuws" and "news" lead to the same screen, as do "web" and
		// "navigation", and "radio" and "tv".
		if (type.equals("nieuws") || type.equals("news")) {
			screen = ROPhoneNewsFragmentActivity.class;
		} else if (type.equals("web") || type.equals("navigation")) {
			screen = ROPhoneWebFragmentActivity.class;
		} else if (type.equals("gemist")) {
			screen = ROPhoneGemistFragmentActivity.class;
		} else if (type.equals("radio") || type.equals("tv")) {
			screen = ROPhoneMediaFragmentActivity.class;
		} else if (type.equals("video")) {
			screen = ROPhoneVideoFragmentActivity.class;
		} else if (type.equals("nieuwstip")) {
			screen = ROPhoneNieuwstipFragmentActivity.class;
		} else if (type.equals("feedback")) {
			screen = ROPhoneFeedbackFragmentActivity.class;
		} else if (type.equals("filter")) {
			screen = MRPhoneNewsFragmentActivity.class;
		} else if (type.equals("filter-edit")) {
			screen = MRPhoneFilterFragmentActivity.class;
		} else if (type.equals("filter-list")) {
			screen = MRFilterListFragmentActivity.class;
		}

		if (screen != null) {
			Intent intent = new Intent(this, screen);
			intent.putExtra("name", item.getTitle());
			intent.putExtra("url", item.getUrl());
			intent.putExtra("type", type);
			// The drawer row, for example the third row gives 2.
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}
}
