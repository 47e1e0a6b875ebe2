/*
 * Builds the ViewPager pages for a list of episodes. Each page is inflated from the tablet or
 * phone rotator item layout, shows the episode title, and loads the first image's preview link
 * into the page through the image helper. The page is then added to the pager at index 0, and the
 * same view is returned as the page's object.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitImageHelper;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Episode;
import nl.dordator.ro.models.Image;

public class ROEpisodeRotatorAdapter extends RORotatorAdapter<Episode> {
	public static final String TAG = "ROTabletEpisodeRotatorAdapter";

	public ROEpisodeRotatorAdapter(Context context,
			List<Episode> episodeList) {
		super(context, episodeList);
		mImageHelper = new PMKitImageHelper(context);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		PMKit.log(TAG, "instantiateItem()");

		View view;
		Episode episode = this.getItemAtPosition(position);
		PMKit.log(TAG, "ViewPager fetched episode: " + episode);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (RO.isTabletPlatform(mContext)) {
			view = inflater.inflate(R.layout.ro_tablet_rotator_item, null);
		} else { // phone
			view = inflater.inflate(R.layout.ro_phone_rotator_item, null);
		}

		TextView textView = (TextView) view
				.findViewById(R.id.RotatorItemTextView);
		textView.setText(episode.getTitle());

		List<Image> images = episode.getImages();
		// Episodes without images keep whatever image the item layout shows by default.
		if (images != null && images.size() > 0) {
			Image image = images.get(0);
			mImageHelper.loadImage(image.getPreviewLink(), view);
		}

		((ViewPager) container).addView(view, 0);

		return view;
	}
}
