/*
 * Tablet variant of the video fragment that only adds a factory; newInstance stores the key and
 * index under the same two argument names the radio fragment's factory uses.
 */
package nl.dordator.ro.tablet;

import android.os.Bundle;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.base.ROVideoFragment;

public class ROTabletVideoFragment extends ROVideoFragment {
	public static final String TAG = "ROTabletVideoFragment";

	public static ROTabletVideoFragment newInstance(String key, int index) {
		PMKit.log(TAG,"newInstance()");
		ROTabletVideoFragment f = new ROTabletVideoFragment();
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
}
