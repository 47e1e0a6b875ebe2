/*
 * Base class for the app's panel fragments. It holds the argument keys and fragment type names
 * shared by subclasses. On tablets it gives each fragment an id one higher than the previous
 * fragment's id, taken from its arguments, and restores the checked position saved under
 * "curChoice". It also offers a helper that shows or hides the shared panel progress bar.
 */
package nl.dordator.ro.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;

public class ROFragment extends Fragment {
	public static final String TAG = "ROFragment";
	/**
	 * Starting value for sId; fragments on phones keep it unchanged.
	 */
	public static final int ID = 273;

	public static final String ARTICLE_FRAGMENT = "article";
	public static final String GEMIST_FRAGMENT = "gemist";
	public static final String FEEDBACK_FRAGMENT = "feedback";
	public static final String ABOUT_FRAGMENT = "about";
	public static final String FILTER_FRAGMENT = "filter";
	public static final String FILTER_EDIT = FILTER_FRAGMENT + "-edit";
	public static final String FILTER_LIST = FILTER_FRAGMENT + "-list";

	public static final String WEB_FRAGMENT = "web";
	public static final String NIEUWSTIP_FRAGMENT = "nieuwstip";
	
	public static final String NEWS_FRAGMENT = "nieuws";
	public static final String RADIO_FRAGMENT = "radio";
	public static final String TV_FRAGMENT = "tv";
	public static final String VIDEO_FRAGMENT = "video";
	
	public static final String NAVIGATION_FRAGMENT = "navigation";

	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String KEY = "key";
	public static final String INDEX = "index";
	public static final String ARTICLE_ID = "article-id";
	public static final String PREVIOUS_FRAGMENT_ID = "previous-fragment-id";

	/**
	 * Always saved, but read back only on tablets.
	 */
	private int mCurCheckPosition = 0;
	private int sId = ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PMKit.log(TAG, "onCreate()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a previous-fragment-id argument, the fallback is the current sId, so the first
		// fragment gets 273 + 1 = 274 and one created after it with 274 as its argument gets 275.
		if (RO.isTabletPlatform(getActivity())) {
			// Set unique fragment ID.
			sId = getPreviousFragmentId() + 1;

			if (savedInstanceState != null) {
				// Restore last state for checked position.
				mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			}
		}
	}

	public int getPreviousFragmentId() {
		Bundle args = getArguments();
		if (args != null) {
			// The literal matches PREVIOUS_FRAGMENT_ID, the key the factories write.
			return args.getInt("previous-fragment-id", sId);
		}
		return sId;
	}

	/**
	 * Does nothing when detached or when the layout has no progress bar. Hiding uses GONE, so the
	 * bar takes up no space.
	 */
	protected void showProgressBar(boolean show) {
		PMKit.log(TAG, "showProgressBar() " + show);
		if (getActivity() != null) {
			View progressBar = getActivity().findViewById(R.id.PanelProgressBarRelativeLayout);
			if (progressBar != null) {
				if (show) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}
}
