/*
 * Loads areas from a URL through the inherited task runner, with the results parsed by an
 * MRAreaParser.
 */
package nl.dordator.ro.mijnregio;

import nl.dordator.ro.base.ROHelper;

public class MRHelper extends ROHelper {
	public static final String TAG = "MRHelper";

	public MRHelper() {
		super();
		this.parser = new MRAreaParser();
	}

	public void loadAreas(String url) {
		executeTask(url);
	}
}
