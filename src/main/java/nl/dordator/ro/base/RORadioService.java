/*
 * Adds only state to the player service: an int that starts at 0, read and written by callers,
 * with no bounds checked here.
 */
package nl.dordator.ro.base;

import nl.dordator.pmkit.PMKitRadioService;

/**
 * The app's radio player service: PMKitRadioService plus the index of the stream it plays.
 */
public class RORadioService extends PMKitRadioService {
	public static final String TAG = "RORadioService";

	private int mIndex = 0;

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}
}
