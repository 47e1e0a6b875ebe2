/*
 * Phone screen that passes the url extra of its starting intent to a new ROBannerFragment. The
 * fragment goes into the R.id.Container that the base layout provides.
 */
package nl.dordator.ro.phone;

import android.os.Bundle;

import nl.dordator.ro.R;
import nl.dordator.ro.base.ROBannerFragment;

/**
 * Shows a banner's link, the "url" extra, in ROBannerFragment.
 */
public class ROPhoneBannerFragmentActivity extends ROPhoneBaseFragmentActivity {

	public static final String TAG = "ROPhoneBannerFragmentActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment and its arguments are built on every create, but the check below adds the
		// fragment only on a fresh start.
		ROBannerFragment fragment = new ROBannerFragment();

		Bundle arguments = new Bundle();
		arguments.putString("url", getIntent().getStringExtra("url"));
		fragment.setArguments(arguments);

		// A screen made anew from its saved state has its fragment back already.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.Container, fragment)
					.commit();
		}
	}
}
