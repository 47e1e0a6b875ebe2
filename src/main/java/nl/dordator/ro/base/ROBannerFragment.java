/*
 * Routes links clicked in the web content by scheme: mailto opens a mail intent, http and https
 * load inside this fragment, and rtsp opens a stream intent.
 */
package nl.dordator.ro.base;

public class ROBannerFragment extends ROWebFragment {

	public static final String TAG = "ROBannerFragment";

	@Override
	protected boolean handleUrl(String url) {

		String scheme = getScheme(url);
		if (scheme != null) {
			if (scheme.equals("mailto")) {
				openMailToIntent(url);
				return true;
			}
			if (scheme.equals("http") || scheme.equals("https")) {
				loadURL(url);
				return true;
			}
			if (scheme.equals("rtsp")) {
				openRTSPIntent(url);
				return true;
			}
		}
		// A null scheme or any other scheme leaves the link unhandled.
		return false;
	};


}
