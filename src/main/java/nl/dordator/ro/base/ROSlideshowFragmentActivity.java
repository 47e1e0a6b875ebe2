/*
 * Shows a full-screen slideshow. The "key" extra looks up the image list in the RODataHelper
 * singleton, and "current_slide_index" picks the first slide. The intent must carry extras, since
 * getExtras() is dereferenced directly.
 */
package nl.dordator.ro.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.models.Image;
import nl.dordator.ro.widget.ROSlideshowViewer;

public class ROSlideshowFragmentActivity extends FragmentActivity {

    public static final String TAG = ROSlideshowFragmentActivity.class.getSimpleName();

    ROSlideshowViewer mSlideshowView;

    private List<Image> slideshowImageList;

    private final String SLIDE_INDEX = "current_slide_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ro_tablet_slideshow_item_overlay);

        String key = getIntent().getExtras().getString("key");
        slideshowImageList = RODataHelper.getInstance().getImages(key);

        setFullscreenSlideshowView();
    }

    protected void setFullscreenSlideshowView() {

        // Bundle.getInt returns 0 for a missing key, so the slideshow then starts at the first
        // slide.
        int currentSlideIndex = getIntent().getExtras().getInt(SLIDE_INDEX);
        PMKit.log(TAG, "Current slide index: " + currentSlideIndex);

        // An existing viewer is reused rather than rebuilt with a new index.
        if (mSlideshowView == null) {
            mSlideshowView = new ROSlideshowViewer(this, slideshowImageList, currentSlideIndex);
            mSlideshowView.updateIndicator();
        }

        RelativeLayout rel = (RelativeLayout)findViewById(R.id.fullscreenFrameLayout);

        rel.addView(mSlideshowView);
    }
}
