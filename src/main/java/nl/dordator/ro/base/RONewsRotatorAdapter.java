/*
 * Builds ViewPager pages for rotator items taken from the RORotatorAdapter base through
 * getItemAtPosition. Each Article becomes an inflated tablet or phone item layout showing its
 * title and the preview of its first image, which PMKitImageHelper loads. On tablets the page also
 * shows or hides audio, video and slideshow indicators.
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
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Image;
import nl.dordator.ro.models.ListItem;

public class RONewsRotatorAdapter extends RORotatorAdapter<ListItem> {

    public static final String TAG = "ROTabletRotatorAdapter";

    public RONewsRotatorAdapter(Context context, List<ListItem> items) {
        super(context, items);
        // Sets the base class's mImageHelper to a helper bound to the same context as the adapter.
        mImageHelper = new PMKitImageHelper(context);
    }

    /**
     * Items that are not Articles add no page and return null; an Article page is inserted at
     * index 0 of the pager and returned as its key.
     */
    public Object instantiateItem(View view, int position) {
        PMKit.log(TAG, "instantiateItem()");
        View result = null;
        ListItem item = getItemAtPosition(position);
        if (item instanceof Article) {
            Article article = (Article) item;

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (RO.isTabletPlatform(mContext)) {
                result = inflater.inflate(R.layout.ro_tablet_rotator_item, null);
            } else {
                result = inflater.inflate(R.layout.ro_phone_rotator_item, null);
            }

            TextView textView = (TextView) result.findViewById(R.id.RotatorItemTextView);
            textView.setText(article.getTitle());

            List<Image> images = article.getImages();
            if (images != null && images.size() > 0) {
                // Only the first image's preview link is used; without images the layout keeps its
                // default picture.
                mImageHelper.loadImage(images.get(0).getPreviewLink(), result);
            }

            // Each indicator is set to VISIBLE or GONE from the article's flags; phone layouts
            // leave their indicators untouched.
            if (RO.isTabletPlatform(mContext)) {
                if (article.hasAudio()) {
                    result.findViewById(R.id.RotatorItemIndicatorAudioImageView).setVisibility(View.VISIBLE);
                } else {
                    result.findViewById(R.id.RotatorItemIndicatorAudioImageView).setVisibility(View.GONE);
                }
                if (article.hasVideo()) {
                    result.findViewById(R.id.RotatorItemIndicatorVideoImageView).setVisibility(View.VISIBLE);
                } else {
                    result.findViewById(R.id.RotatorItemIndicatorVideoImageView).setVisibility(View.GONE);
                }
                if (article.hasSlideshow()) {
                    result.findViewById(R.id.RotatorItemIndicatorSlideshowImageView).setVisibility(View.VISIBLE);
                } else {
                    result.findViewById(R.id.RotatorItemIndicatorSlideshowImageView).setVisibility(View.GONE);
                }
            }

            ((ViewPager) view).addView(result, 0);
        }
        return result;
    }

}
