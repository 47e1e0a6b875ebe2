/*
 * Shows the feedback form in the Container view. The intent's name extra is passed as the name
 * argument and its url extra as the email argument.
 */
package nl.dordator.ro.phone;

import android.os.Bundle;

import nl.dordator.ro.R;
import nl.dordator.ro.base.ROFeedbackFragment;

public class ROPhoneFeedbackFragmentActivity extends ROPhoneBaseFragmentActivity {

	public static final String TAG = "ROPhoneFeedbackFragmentActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Built on every creation, but added to the Container only the first time.
		ROFeedbackFragment fragment = new ROFeedbackFragment();
		
		Bundle arguments = new Bundle();
		arguments.putString("name", getIntent().getStringExtra("name"));
		arguments.putString("email", getIntent().getStringExtra("url"));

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
