/*
 * Factory for the tablet web fragment that turns three kinds of input into one set of argument
 * keys: a menu item, a navigation item or a bare URL. Every variant stores "url", "type" and
 * "previous-fragment-id", and the first two also store "index" and "name".
 */
package nl.dordator.ro.tablet;

import android.os.Bundle;

import nl.dordator.ro.base.ROWebFragment;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.models.NavigationItem;

public class ROTabletWebFragment extends ROWebFragment {
	public static final String TAG = "ROTabletWebFragment";
	
	public static ROTabletWebFragment newInstance(int index, MenuItem menuItem, int previousFragmentId) {
		ROTabletWebFragment f = new ROTabletWebFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putString("name", menuItem.getTitle());
		args.putString("url", menuItem.getUrl());
		// The menu item supplies its own type, whereas the other two factories always write "web".
		args.putString("type", menuItem.getType());
		args.putInt("previous-fragment-id", previousFragmentId);
		
		f.setArguments(args);
		return f;
	}

	public static ROTabletWebFragment newInstance(int index, NavigationItem navigationItem, int previousFragmentId) {
		ROTabletWebFragment f = new ROTabletWebFragment();

		Bundle args = new Bundle();

		args.putInt("index", index);
		args.putString("name", navigationItem.getTitle());
		// A navigation item's content link is stored under the same "url" key that menu items use.
		args.putString("url", navigationItem.getContentLink());
		args.putString("type", "web");
		args.putInt("previous-fragment-id", previousFragmentId);
		
		f.setArguments(args);
		return f;
	}
		
	/**
	 * ROBanner calls this for links opened inside the tablet layout; no index or name is set, so
	 * those keys are absent from the bundle.
	 */
	public static ROTabletWebFragment newInstance(String url, int previousFragmentId) {
		ROTabletWebFragment f = new ROTabletWebFragment();

		Bundle args = new Bundle();

		args.putString("url", url);
		args.putString("type", "web");
		args.putInt("previous-fragment-id", previousFragmentId);
		
		f.setArguments(args);
		return f;
	}	
}
