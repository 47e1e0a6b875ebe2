/*
 * Shows one program episode on its own screen. The key and program title from the intent go to
 * ROEpisodeFragment.newFragment, and the fragment is placed over the whole content area.
 */
package nl.dordator.ro.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import nl.dordator.ro.R;
import nl.dordator.ro.base.ROEpisodeFragment;

public class ROPhoneEpisodeFragmentActivity extends ROPhoneBaseFragmentActivity {

	public static final String TAG = "ROPhoneEpisodeFragmentActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ro_phone_article);

		String key = getIntent().getStringExtra("key");
		String programTitle = getIntent().getStringExtra(
				"program-title");

		// The fragment is built on every creation but added only on the first one.
		ROEpisodeFragment episodeFragment = ROEpisodeFragment.newFragment(key,
				programTitle);

		// A screen made anew from its saved state has its fragment back already.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(android.R.id.content, episodeFragment);
			transaction.commit();
		}

	}
}
