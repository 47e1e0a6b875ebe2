/*
 * Routes the splash screen's launch step. After setting up ROHelper and a URL cache whose entries
 * expire after one hour (60 × 60 × 1000 = 3,600,000 ms), the Mijn Regio variant opens its tablet
 * main screen or its phone news screen and finishes the splash. Other builds take the parent's
 * default path.
 */
package nl.dordator.ro;

import android.content.Intent;

import nl.dordator.pmkit.PMKitURLCache;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.mijnregio.MRPhoneNewsFragmentActivity;
import nl.dordator.ro.mijnregio.MRTabletMainFragmentActivity;

public class ROSplashFragmentActivity extends nl.dordator.ro.base.ROSplashFragmentActivity {
		
	@Override
	protected void startMainFragmentActivity() {		
		ROHelper.initialize(getApplicationContext());
		
		PMKitURLCache.install(getCacheDir().toString(), 60 * 60 * 1000); // Max age of one hour.
		
		if (RO.isMijnRegio(this)) {
			Intent intent;
			
			if (RO.isTabletPlatform(this)) {
				intent = new Intent(this, MRTabletMainFragmentActivity.class);
			} else {
				intent = new Intent(this, MRPhoneNewsFragmentActivity.class);
			}
			
			startActivity(intent);
			finish();
		} else {
			super.startMainFragmentActivity();
		}	
	}
}
