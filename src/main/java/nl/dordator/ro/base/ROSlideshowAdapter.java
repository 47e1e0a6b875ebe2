/*
 * Builds ViewPager pages for a list of images. Each page inflates a slide layout, fills or hides
 * its source, title and description, and loads the full-screen link into an image view. The
 * inherited image helper is replaced with ROSlideshowImageHelper so pictures are scaled to the
 * screen. The overlay flag is read only when a page is instantiated.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import nl.dordator.ro.R;
import nl.dordator.ro.models.Image;

public class ROSlideshowAdapter extends RORotatorAdapter<Image> {

    public static final String TAG = ROSlideshowAdapter.class.getSimpleName();

    private boolean mDataVisible;

    public ROSlideshowAdapter(Context context, List<Image> list, boolean visible) {
        super(context, list);
        mDataVisible = visible;

        // mContext and mImageHelper come from RORotatorAdapter; this replacement must follow super
        // so the scaling helper is used for every page.
        mImageHelper = new ROSlideshowImageHelper(mContext);
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.ro_tablet_slideshow_item, null);

        Image image = getList().get(position);

        setImageOverlay(view, image);

        ImageView imageView = (ImageView)view.findViewById(R.id.SlideshowItemImageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageHelper.loadImage(image.getFullScreenLink(), imageView);

        ((ViewPager) collection).addView(view, 0);

        // The page is already attached before its data layout is hidden, and the same view is
        // returned as the page key.
        if (!mDataVisible) {
            toggleDataLayout(view);
        }

        return view;
    }

    private void toggleDataLayout(View view) {
        RelativeLayout dataLayout = (RelativeLayout)view.findViewById(R.id.dataLayout);
        dataLayout.setVisibility(View.GONE);
    }

    /**
     * Only stores the flag; pages already instantiated keep their current overlay.
     */
    public void setOverlayVisible(boolean visible) {
        mDataVisible = visible;
    }

    /**
     * A null source, title or description hides its own view.
     */
    private void setImageOverlay(View view, Image image) {
        String source =  image.getSource();
        TextView srcTextView = (TextView) view.findViewById(R.id.ItemSourceTextView);
        if (source != null) {
            srcTextView.setText(source);
        } else {
            srcTextView.setVisibility(View.GONE);
        }

        String title = image.getTitle();
        TextView titleTextView = (TextView) view.findViewById(R.id.titleView);
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        String description = image.getDescription();
        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        if (description != null) {
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        // The bottom container is hidden only when both description and source are gone; the title
        // plays no part in this check.
        if (descriptionTextView.getVisibility() == View.GONE && srcTextView.getVisibility() == View.GONE) {
            view.findViewById(R.id.FullscreenBottomOverlayContainer).setVisibility(View.GONE);
        }
    }
}
