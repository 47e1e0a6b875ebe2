/*
 * Shows the missed-programs list for the URL in the intent and offers a refresh button in the
 * action bar. The URL goes to the fragment as its url argument and is also kept in mUrl. refresh
 * reuses mUrl to reload the list and sets the fragment's program reset button state to false.
 */
package nl.dordator.ro.phone;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;

public class ROPhoneGemistFragmentActivity extends ROPhoneBaseFragmentActivity {

	public static final String TAG = "ROPhoneGemistFragmentActivity";
	/**
	 * Refresh sits in its own group, so onOptionsItemSelected can claim it.
	 */
	protected static final int GEMIST_ITEMS_MENU_GROUP = 700;
	protected static final int REFRESH_MENU_GEMIST = 701;

	/**
	 * Set in onCreate before the restore check, so refresh has the URL after recreation too.
	 */
	protected String mUrl;
	
	private ROPhoneGemistFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		mUrl = getIntent().getStringExtra("url");

		if (savedInstanceState != null) {
			// Made anew from its saved state: the fragment is back, and refresh reaches it.
			mFragment = (ROPhoneGemistFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			return;
		}

		mFragment = new ROPhoneGemistFragment();

		Bundle arguments = new Bundle();
		arguments.putString("url", mUrl);

		mFragment.setArguments(arguments);

		getSupportFragmentManager()
			.beginTransaction()
			.add(android.R.id.content, mFragment)
			.commit();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		PMKit.log(TAG, "onPrepareOptionsMenu()");
		
		// Checked by id, so repeated menu preparation adds the button only once.
		if(menu.findItem(REFRESH_MENU_GEMIST) == null) {
			MenuItem menuItem = menu.add(GEMIST_ITEMS_MENU_GROUP, REFRESH_MENU_GEMIST, 2, "");
	    	menuItem.setIcon(R.drawable.ic_actionbar_refresh);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		return super.onPrepareOptionsMenu(menu);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		PMKit.log(TAG, "onOptionsItemSelected()");
		
		int id = item.getItemId();
		
		boolean result = false;
		
		// Any item in this group is consumed, even one without a matching case.
		if(item.getGroupId() == GEMIST_ITEMS_MENU_GROUP) {
			
			switch(id) {
				case REFRESH_MENU_GEMIST:
					
					refresh();
					
					break;
			}
			
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
		
	}
	
	private void refresh() {
		
		// Depends on mFragment, which onCreate sets on both the new and the restored path.
		mFragment.loadGemist(mUrl);
		mFragment.setProgramResetButtonState(false);
		
	}
	
}
