/*
 * Rotator for news list items: it plugs an RONewsRotatorAdapter into RORotatorView, adds an
 * overlay carrying the given title without fullscreen-slideshow state, and enables automatic
 * rotation.
 */
package nl.dordator.ro.widget;

import android.content.Context;

import java.util.List;

import nl.dordator.ro.RO;
import nl.dordator.ro.base.RONewsRotatorAdapter;
import nl.dordator.ro.models.ListItem;

public abstract class RONewsRotatorView extends RORotatorView<ListItem> {

public static final String TAG = "RONewsRotatorView";


public RONewsRotatorView(Context context, List<ListItem> articlesList, String title) {
	super(context, articlesList);

	prepare(new RONewsRotatorAdapter(context, articlesList));

	/*
	 * Initialize the overlay and add it to layout
	 */
	addView(getOverlayWithFullscreenSlideshowState(false, title));
	
	setViewPagerListeners();
	
	/*
	 * News articles are rotated automatically.
	 */
	setRotatorListeners(true);
	setRotatorSize();

	if (RO.isTabletPlatform(context)) {
		// As in the article and episode rotators, the rotator indicator is repositioned only on
		// tablets.
		positionRotatorIndicator();
	}
}
}
