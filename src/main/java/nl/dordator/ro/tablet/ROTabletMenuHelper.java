/*
 * Loads a frontpage: the constructor installs a frontpage parser, and loadFrontpage passes the URL
 * to the base helper's executeTask, whose outcome the caller receives through its result listener.
 */
package nl.dordator.ro.tablet;

import android.net.Uri;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.base.ROFrontpageParser;
import nl.dordator.ro.base.ROHelper;

public class ROTabletMenuHelper extends ROHelper {

	public static final String TAG = "ROTabletMenuHelper";

	public ROTabletMenuHelper() {
		parser = new ROFrontpageParser();
	}

	public void loadFrontpage(String url) {
		PMKit.log(TAG, "loadFronpage(" + url + ")");
		
		PMKit.log(TAG, Uri.parse(url).toString());
		
		executeTask(url);
	}

}
