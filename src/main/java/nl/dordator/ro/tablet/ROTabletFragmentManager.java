/*
 * Keeps a list of fragments inside a FrameLayout. Every constructor starts with an empty list, and
 * addFragment appends one fragment, first clearing the list when reset is true.
 */
package nl.dordator.ro.tablet;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ROTabletFragmentManager extends FrameLayout {

	public static final String TAG = "ROTabletFragmentManager";

	private List<Fragment> mFragments;

	public ROTabletFragmentManager(Context context) {
		super(context);
		mFragments = new ArrayList<Fragment>();
	}
	public ROTabletFragmentManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFragments = new ArrayList<Fragment>();
	}
	public ROTabletFragmentManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFragments = new ArrayList<Fragment>();
	}

	public void addFragment(Fragment fragment, boolean reset){
		if (reset) {
			mFragments.clear();
		}

		mFragments.add(fragment);
	}

}
