/*
 * A slideshow that shows a ViewPager over an ROSlideshowAdapter of images, starting at a given
 * index. An overlay with one indicator per image is added after the pager so that it draws on top.
 * A tap, meaning down and up within 20 px, toggles the data layouts on the pages now attached and
 * passes the new state to the adapter for pages built later. Scroll-state changes update which
 * indicator button is disabled.
 */
package nl.dordator.ro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROSlideshowAdapter;
import nl.dordator.ro.models.Image;

public class ROSlideshowViewer extends FrameLayout {

    public static final String TAG = "ROSlideshowViewer";
    /**
     * Whether the data layouts are shown. It starts true, and toggleDataLabels flips it.
     */
    private boolean mDataIsVisible;
    private Context mContext;
    private ViewPager mViewPager;

    /**
     * Set by any ACTION_MOVE; the distance check on ACTION_UP can clear it again for small
     * jitters.
     */
    private boolean mHasMoved;
    private float mDownX;
    private float mDownY;

    /*
    CONSTRUCTORS
     */
    public ROSlideshowViewer(Context context, List<Image> slideshowImageList, int currentSlideIndex) {
        this(context, slideshowImageList, currentSlideIndex, null);
    }

    public ROSlideshowViewer(Context context, List<Image> slideshowImageList, int currentSlideIndex, AttributeSet attrs) {
        this(context, slideshowImageList, currentSlideIndex, attrs, 0);
    }

    public ROSlideshowViewer(Context context, List<Image> slideshowImageList, int currentSlideIndex, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mDataIsVisible = true;
        mHasMoved = false;

        // The pager is added before the overlay, so the overlay draws above it.
        setViewPager(slideshowImageList, currentSlideIndex);

        View overlay = getOverlay(context, slideshowImageList);
        addView(overlay);
    }


    protected void setViewPager(List<Image> slideshowImageList, int currentSlideIndex) {

        mViewPager = new ViewPager(mContext);
        // The adapter receives the starting visibility, so new pages match it.
        mViewPager.setAdapter(new ROSlideshowAdapter(mContext, slideshowImageList, mDataIsVisible));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                updateIndicator();
            }
        });
        mViewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returns true only for a tap's ACTION_UP, which keeps that event from the pager;
                // every other event still reaches it.
                boolean consumed = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        mHasMoved = true;
                        break;

                    case MotionEvent.ACTION_UP:

                        float upX = event.getX();
                        float upY = event.getY();

                        float deltaX = Math.abs(mDownX - upX);
                        float deltaY = Math.abs(mDownY - upY);

                        // A down at (100,200) and an up at (112,190) give deltas of 12 and 10, so
                        // this is a tap; an up at (125,200) gives 25 and counts as a swipe.
                        if (deltaX < 20 && deltaY < 20) {
                            mHasMoved = false;
                        }

                        if (!mHasMoved) {
                            // The flag is toggled first, so the adapter receives the new value.
                            toggleDataLabels();
                            ROSlideshowAdapter adapter = (ROSlideshowAdapter) mViewPager.getAdapter();
                            adapter.setOverlayVisible(mDataIsVisible);
                            consumed = true;
                        } else {
                            // The flag is cleared so that the next gesture starts unmoved.
                            mHasMoved = false;
                        }
                        break;
                }




                return consumed;
            }
        });
        mViewPager.setCurrentItem(currentSlideIndex);
        addView(mViewPager);
    }

    /**
     * Looks among this view's descendants for the overlay's indicator container. It disables the
     * current page's button and enables the rest, and leaves the buttons unchanged when the index
     * is past their count.
     */
    public void updateIndicator() {
        PMKit.log(TAG, "updateIndicator() in " + TAG);
        LinearLayout indicatorLayout;
        Button b;

        int index = mViewPager.getCurrentItem();

        ViewGroup indicatorContainer = (ViewGroup) findViewById(R.id.PagerIndicatorLineairLayout);

        if (indicatorContainer != null) {

            int indicatorCount = indicatorContainer.getChildCount();

            if (index < indicatorCount) {

                for (int i = 0; i < indicatorCount; i++) {
                    indicatorLayout = (LinearLayout) indicatorContainer.getChildAt(i);
                    b = (Button) (indicatorLayout.getChildAt(0));

                    if (i == index) {
                        b.setEnabled(false);
                    } else {
                        b.setEnabled(true);
                    }
                }
            }

        }
    }

    /**
     * Only pages now attached as pager children are changed, and each one must contain a
     * dataLayout view. The flag flips after the loop, so it tells the state that was just applied.
     */
    public void toggleDataLabels() {

        int slideCount = mViewPager.getChildCount();
        View slide;
        for (int i = 0; i < slideCount; i++) {

            slide = mViewPager.getChildAt(i);
            if (mDataIsVisible) {
                slide.findViewById(R.id.dataLayout).setVisibility(View.INVISIBLE);
            } else {
                slide.findViewById(R.id.dataLayout).setVisibility(View.VISIBLE);
            }
        }

        mDataIsVisible = !mDataIsVisible;
    }

    /**
     * Inflates one indicator per image and hides the row when there is at most one image; a null
     * list leaves the row empty but visible.
     */
    private View getOverlay(Context context, List<Image> imageList) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View overlay = layoutInflater.inflate(R.layout.ro_tablet_slideshow_item_overlay, null);

        ViewGroup indicatorContainer = (ViewGroup) overlay.findViewById(R.id.PagerIndicatorLineairLayout);

        if (imageList != null) {
            int indicatorCount = imageList.size();
            LinearLayout indicatorLayout;

            for (int i = 0; i < indicatorCount; i++) {
                indicatorLayout = (LinearLayout) layoutInflater.inflate(R.layout.ro_tablet_rotator_indicator, null);
                indicatorContainer.addView(indicatorLayout);
            }

            if (indicatorCount <= 1) {
                //there is only one (or less) item in the adapter
                indicatorContainer.setVisibility(View.INVISIBLE);
            }
        }


        return overlay;
    }

}
