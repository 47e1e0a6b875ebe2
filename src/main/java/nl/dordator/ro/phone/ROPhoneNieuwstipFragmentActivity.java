package nl.dordator.ro.phone;

import android.os.Bundle;

import nl.dordator.ro.R;
import nl.dordator.ro.base.RONieuwstipFragment;

public class ROPhoneNieuwstipFragmentActivity extends ROPhoneBaseFragmentActivity {
	public static final String TAG = "ROPhoneNieuwstipFragmentActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RONieuwstipFragment fragment = new RONieuwstipFragment();
		Bundle args = new Bundle();
		args.putString("name", getIntent().getStringExtra("name"));
		// The "url" extra is passed on to the fragment under the "email" key.
		args.putString("email", getIntent().getStringExtra("url"));
		fragment.setArguments(args);

		// Added, not replaced, so the fragment goes into whatever the container already holds. A
		// screen made anew from its saved state has its fragment back already.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.Container, fragment).commit();
		}
	}
}
