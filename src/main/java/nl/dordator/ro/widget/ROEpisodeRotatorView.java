/*
 * Rotator for episodes: it plugs an ROEpisodeRotatorAdapter into RORotatorView, adds an overlay
 * without fullscreen-slideshow state or title, and turns on automatic rotation. Unlike the article
 * rotator it does not override updateSource, and the rotator indicator is repositioned only on
 * tablets.
 */
package nl.dordator.ro.widget;

import android.content.Context;

import java.util.List;

import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROEpisodeRotatorAdapter;
import nl.dordator.ro.models.Episode;

public abstract class ROEpisodeRotatorView extends RORotatorView<Episode> {

public static final String TAG = "ROEpisodeRotatorView";


public ROEpisodeRotatorView(Context context, List<Episode> episodeList) {
	super(context, episodeList);

	prepare(new ROEpisodeRotatorAdapter(mContext, episodeList));
	
	/*
	 * Initialize the overlay and add it to layout
	 */
	addView(getOverlayWithFullscreenSlideshowState(false, null));
	
	setViewPagerListeners();
	
	/*
	 * Episodes are rotated automatically.
	 */
	setRotatorListeners(true);
	setRotatorSize();

	if (RO.isTabletPlatform(context)) {
		positionRotatorIndicator();
	}
}
}
