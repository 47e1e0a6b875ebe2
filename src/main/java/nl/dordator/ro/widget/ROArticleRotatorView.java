/*
 * Rotator for an article's images: it plugs an ROArticleRotatorAdapter into RORotatorView, adds an
 * overlay built in fullscreen-slideshow state and leaves automatic rotation off. updateSource
 * keeps the overlay text in step with the current image's source credit, and the rotator indicator
 * is repositioned only on tablets.
 */
package nl.dordator.ro.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROArticleRotatorAdapter;
import nl.dordator.ro.models.Image;

public abstract class ROArticleRotatorView extends RORotatorView<Image> {
	public static final String TAG = "ROArticleRotatorView";

	public ROArticleRotatorView(Context context, List<Image> imageList) {
		super(context, imageList);

		prepare(new ROArticleRotatorAdapter(mContext, imageList));

		/*
		 * Initialize the overlay and add it to layout
		 */
		addView(getOverlayWithFullscreenSlideshowState(true, null));

		setViewPagerListeners();

		/*
		 * Article images are not rotated automatically.
		 */
		setRotatorListeners(false);
		setRotatorSize();

		if (RO.isTabletPlatform(context)) {
			positionRotatorIndicator();
		}
	}

	/**
	 * Sets the source of the current Image in the overlay.
	 * 
	 * @param image
	 */
	@Override
	public void updateSource(Image image) {
		// A null source hides the text but keeps its space with INVISIBLE; if the adapter also
		// holds at most one image, the whole overlay is removed with GONE, so a single image
		// without a source shows no overlay at all.
		if (image.getSource() != null) {
			TextView sourceTextView = (TextView) mOverlay.findViewById(R.id.OverlayTextView);
			sourceTextView.setText(image.getSource());

			mOverlay.findViewById(R.id.OverlayTextView).setVisibility(View.VISIBLE);
		} else {
			mOverlay.findViewById(R.id.OverlayTextView).setVisibility(View.INVISIBLE);

			if (getAdapter().getCount() <=1 )
				mOverlay.findViewById(R.id.overlay).setVisibility(View.GONE);
		}
	}
}
