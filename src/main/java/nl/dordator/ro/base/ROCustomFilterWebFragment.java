/*
 * Link handler that declines every URL by returning false.
 */
package nl.dordator.ro.base;

public class ROCustomFilterWebFragment extends ROFragment {

	public static final String TAG = "ROCustomFilterWebFragment";

	protected boolean handleUrl(String url) {
		return false;
	}

}
