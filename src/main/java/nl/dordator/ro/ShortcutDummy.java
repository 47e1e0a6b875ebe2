/*
 * Launches exactly like the splash activity, adding only a log line when created.
 */
package nl.dordator.ro;

import android.os.Bundle;

import nl.dordator.pmkit.PMKit;

public class ShortcutDummy extends ROSplashFragmentActivity {
	public static final String TAG = "ShortcutDummy";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PMKit.log(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}
}
