/*
 * An abstract FrameLayout that pages through a list of items, shows an overlay on top of it and
 * can advance the pages on its own. On a tablet the overlay holds one indicator button per item;
 * on a phone it shows the current index as text next to the "/total" count, and updateSource gets
 * the current item. The page-change listener redraws the indicator whenever the scroll state
 * changes. The touch listener tells a tap from a drag, and a tap either hands the current item to
 * onOpenRotatorItem or opens the slideshow activity. Auto-rotation chains AsyncTasks: each one
 * sleeps, then calls slide(), which turns the page and starts the next task; onPause breaks the
 * chain and onResume starts it again.
 */
package nl.dordator.ro.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.RODataHelper;
import nl.dordator.ro.base.RORotatorAdapter;
import nl.dordator.ro.base.ROSlideshowFragmentActivity;
import nl.dordator.ro.tablet.ROTabletFragmentContainerLayout;

/**
 * Base for an image rotator over mItems. The pager exists only after prepare(), so every method
 * that touches mViewPager needs prepare() first. Subclasses supply tracking, the source label and
 * the tap action.
 */
public abstract class RORotatorView<T> extends FrameLayout {

    public static final String TAG = "RORotatorView";
    /**
     * These are the intent extra names under which openFullscreenSlideshow passes the RODataHelper
     * key and the current page index.
     */
    private final String KEY = "key";
    private final String SLIDE_INDEX = "current_slide_index";

    /**
     * Set once a move in the current gesture goes past 10 px on either axis, and reset on
     * ACTION_UP; a gesture counts as a tap only while this is false.
     */
    private boolean mHasMoved = false;

    /**
     * The first ACTION_MOVE position of the current gesture; 0 means not yet recorded, and
     * ACTION_UP sets both back to 0.
     */
    private float mPosX = 0;
    private float mPosY = 0;

    /**
     * The signed offset from the first move position to the latest one.
     */
    private float distanceY = 0;
    private float distanceX = 0;

    protected Context mContext;
    /**
     * The time in milliseconds that each TimerTask sleeps before slide() runs.
     */
    protected static final long ROTATOR_TIME = 5000;
    protected RORotatorViewPager mViewPager;
    /**
     * The overlay last inflated by getTabletOverlay or prepareHeader, or null before either runs;
     * the sizing code and the phone indicator code skip it while it is null.
     */
    View mOverlay;
    private boolean shouldAutoRotate = false;
    /**
     * The one pending timer; slide() and onResume cancel it before they replace it.
     */
    private RORotatorView<T>.TimerTask mTimerTask;
    /**
     * Set only by getTabletOverlay. It makes a tap open the fullscreen slideshow instead of the
     * item, and when it is false the phone sizing hides the fullscreen button.
     */
    private boolean mFullscreenEnabled;
    /**
     * The list from the constructor, kept by reference; it is indexed by pager position for
     * updateSource and handed whole to the slideshow.
     */
    private List<T> mItems;

    public RORotatorView(Context context, List<T> items) {
        this(context, items, null);
    }

    public RORotatorView(Context context, List<T> items, AttributeSet attrs) {
        this(context, items, attrs, 0);
    }

    /**
     * No pager is created here; a subclass creates and adds it through prepare().
     */
    public RORotatorView(Context context, List<T> items, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PMKit.log(TAG, "RORotatorView()");
        mContext = context;
        mItems = items;

        setBackgroundColor(Color.BLACK);
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    protected void setViewPagerListeners() {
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
        // Draws the indicator for the starting page without waiting for a first scroll.
        updateIndicator();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PMKit.log(TAG, "Rotator base orientation changed!");
        // setActualRotatorSize reads the pager's layout params, so the view is resized only once
        // prepare() has run.
        if (mViewPager != null) {
            setRotatorSize();
        }
        super.onConfigurationChanged(newConfig);
    }

    protected void prepare(RORotatorAdapter<T> newAdapter) {
        setViewAdapter(newAdapter);
        addView(mViewPager);
    }

    /**
     * The width is the tablet panel width, or the shorter side of the screen on a phone, so that a
     * phone gives the same size in both orientations. The height follows the aspect ratio held in
     * resources.
     */
    public void setRotatorSize() {
        PMKit.log(TAG, "setRotatorSize()");

        int width;

        if (RO.isTabletPlatform(getContext())) {
            width = ROTabletFragmentContainerLayout.getPanelWidth(getContext());
        } else {
            DisplayMetrics metrics = RO.getScreenMetrics(mContext);
            width = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        // The multiplication comes before the integer division to keep precision: with width 720
        // and resource values 9 and 16, the height is 720*9/16 = 405.
        int height = (width * getResources().getInteger(R.integer.rotator_height)) / getResources().getInteger(R.integer.rotator_width);

        //Add the header height on top of the std height
        if (this instanceof RONewsRotatorView) {
            if (RO.isPhonePlatform(getContext())) {
                // 24 dp is converted with the density; at density 2 this adds 48 px, so the news
                // view itself becomes 453 px tall for a 405 px pager.
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height + (int) (24 * PMKit.getDensity(mContext)));
                setLayoutParams(param);
            }
        }

        PMKit.log(TAG, "height: " + height);
        setActualRotatorSize(width, height);
    }

    /**
     * Gives the pager a centred width-by-height box. On a phone, the news rotator moves the pager
     * down by the header height and gives the overlay that height; the article overlay covers the
     * pager exactly; any other rotator hides the overlay text.
     */
    private void setActualRotatorSize(int width, int height) {
        PMKit.log(TAG, "setActualRotatorSize()");
        // Existing params are reused so that their other fields are kept; a fresh object is made
        // only when the pager has none.
        LayoutParams param = (LayoutParams) mViewPager.getLayoutParams();

        // For the news header at density 1.5 this is (int)(24*1.5) = 36 px, used both as the
        // pager's top margin and as the overlay height.
        int headerHeight = (int) (24 * PMKit.getDensity(mContext));

        if (this instanceof ROArticleRotatorView) {
            headerHeight += (int) (32 * PMKit.getDensity(mContext));
        }

        if (param == null) {
            param = new LayoutParams(width, height);
        } else {
            param.height = height;
            param.width = width;
        }
        param.gravity = Gravity.CENTER_HORIZONTAL;

        //Phone

        if (RO.isPhonePlatform(mContext)) {
            if (mOverlay != null) {
                if (this instanceof RONewsRotatorView) {
                    param.topMargin = headerHeight;
                    // The overlay must already be added to this view: inflating with a null root
                    // leaves it without layout params, so this cast would yield null.
                    LayoutParams oparams = (LayoutParams) mOverlay.getLayoutParams();
                    oparams.height = headerHeight;
                    mOverlay.setLayoutParams(oparams);
                } else if (this instanceof ROArticleRotatorView) {
                    LayoutParams oparams = (LayoutParams) mOverlay.getLayoutParams();
                    oparams.width = width;
                    oparams.height = height;
                    mOverlay.setLayoutParams(oparams);
                } else {
                    mOverlay.findViewById(R.id.OverlayTextView).setVisibility(View.GONE);
                    if (!mFullscreenEnabled) {
                        mOverlay.findViewById(R.id.RotatorOverlayFullscreenSlideshowImageButton).setVisibility(View.GONE);
                    }
                }
            }
        } else {
            //tablet
            if (mOverlay != null) {
                // On a tablet the overlay gets the same params object as the pager, so both share
                // one size, gravity and margin, and a change to one moves both.
                mOverlay.setLayoutParams(param);
            }
        }
        mViewPager.setLayoutParams(param);

    }

    /**
     * Each call builds a new pager; prepare() then adds it to this view.
     */
    private void setViewAdapter(RORotatorAdapter<T> newAdapter) {
        mViewPager = new RORotatorViewPager(mContext);
        mViewPager.setAdapter(newAdapter);
    }

    @SuppressWarnings("unchecked")
    public RORotatorAdapter<T> getAdapter() {
        return (RORotatorAdapter<T>) mViewPager.getAdapter();
    }

    /**
     * Records the fullscreen flag and inflates a parentless overlay with one indicator per adapter
     * item, counted at this moment. The caller must add the returned view before sizing it.
     */
    public View getTabletOverlay(boolean fullscreenSlideshowEnabled) {

        mFullscreenEnabled = fullscreenSlideshowEnabled;

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mOverlay = layoutInflater.inflate(R.layout.ro_tablet_rotator_overlay, null);
        ViewGroup indicatorContainer = (ViewGroup) mOverlay.findViewById(R.id.RotatorOverlayIndicatorLinearLayout);

        int indicatorCount = mViewPager.getAdapter().getCount();
        LinearLayout indicatorLayout;

        for (int i = 0; i < indicatorCount; i++) {
            indicatorLayout = (LinearLayout) layoutInflater.inflate(R.layout.ro_tablet_rotator_indicator, null);
            indicatorContainer.addView(indicatorLayout);
        }
        // INVISIBLE hides the indicators but keeps their space in the layout.
        if (indicatorCount <= 1 || RO.isPhonePlatform(getContext())) {
            //there is only one (or less) item in the adapter or we are on phone
            indicatorContainer.setVisibility(View.INVISIBLE);
        }

        // A tap on the button opens the slideshow; the flag only decides whether the button is
        // shown.
        ImageButton fullscreenSlideshowButton = (ImageButton) mOverlay.findViewById(R.id.RotatorOverlayFullscreenSlideshowImageButton);
        fullscreenSlideshowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFullscreenSlideshow();
            }


        });
        if (fullscreenSlideshowEnabled) {
            fullscreenSlideshowButton.setVisibility(View.VISIBLE);
        } else {
            fullscreenSlideshowButton.setVisibility(View.GONE);
        }
        return mOverlay;
    }


    /**
     * Copies the pager's height into the overlay's existing params; the overlay must be attached
     * and sized before this is called.
     */
    public void positionRotatorIndicator() {
        mOverlay.getLayoutParams().height = mViewPager.getLayoutParams().height;
    }

    /**
     * FRONTPAGE LAYOUT
     */
    public View getFrontpagePhoneOverlay(String title) {
        return prepareHeader(R.layout.ro_phone_frontpage_rotator_overlay, title);
    }

    /**
     * ARTICLE LAYOUT
     */
    public View getArticlePhoneOverlay() {
        return prepareHeader(R.layout.ro_phone_article_rotator_overlay, null);
    }

    /**
     * Builds the phone header. The index text starts empty and updateIndicator fills it with
     * index+1, so the 3rd of 7 items reads "3" beside "/7". The fullscreen button is optional in
     * these layouts, so it is null-checked.
     */
    private View prepareHeader(int layout, String title) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOverlay = layoutInflater.inflate(layout, null);
        TextView tv = (TextView) mOverlay.findViewById(R.id.CurrentSlideIndexTextView);
        tv.setText("");

        RORotatorAdapter<?> adapter = (RORotatorAdapter<?>) mViewPager.getAdapter();
        TextView itemCounter = (TextView) mOverlay.findViewById(R.id.PhoneIndicatorTextView);
        itemCounter.setText("/" + adapter.getCount());

        // Only a count of exactly one hides the index and the total.
        if (adapter.getCount() == 1) {
            tv.setVisibility(View.INVISIBLE);
            itemCounter.setVisibility(View.INVISIBLE);
        }

        ImageButton fullscreenSlideshowButton = (ImageButton) mOverlay.findViewById(R.id.RotatorOverlayFullscreenSlideshowImageButton);
        if (fullscreenSlideshowButton != null) {
            fullscreenSlideshowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFullscreenSlideshow();
                }
            });
        }

        // Only the frontpage layout gets a title; the article overlay passes null.
        if (title != null) {
            tv = (TextView) mOverlay.findViewById(R.id.FrontpageRotatorTitle);
            tv.setText(title);
        }

        return mOverlay;
    }


    /**
     * On a phone fullscreenSlideshowEnabled is not used, and the title is used only for the news
     * rotator.
     */
    protected View getOverlayWithFullscreenSlideshowState(boolean fullscreenSlideshowEnabled, String title) {

        View overlay;
        if (RO.isTabletPlatform(mContext)) {
            overlay = getTabletOverlay(fullscreenSlideshowEnabled);
        } else {
            if (this instanceof RONewsRotatorView) {
                overlay = getFrontpagePhoneOverlay(title);
            } else {
                overlay = getArticlePhoneOverlay();
            }
        }
        return overlay;
    }

    public abstract void trackView();

    /**
     * Stores the whole item list in the shared RODataHelper instance under a key from getKey(),
     * and puts only that key and the current page index in the intent.
     */
    public void openFullscreenSlideshow() {

        String key = RODataHelper.getKey();
        RODataHelper.getInstance().put(key, mItems);

        Intent intent = new Intent(mContext, ROSlideshowFragmentActivity.class);
        intent.putExtra(KEY, key);
        intent.putExtra(SLIDE_INDEX, mViewPager.getCurrentItem());

        mContext.startActivity(intent);
        // trackView runs after startActivity has been called.
        trackView();

    }

    /**
     * On a tablet this looks up the indicator container among this view's descendants, so the
     * overlay must be added here to be found. The current index's button is disabled and every
     * other button enabled, and nothing changes if the index is past the button count. On a phone
     * this writes index+1, so index 0 shows "1".
     */
    private void updateIndicator() {
        int index = mViewPager.getCurrentItem();
        PMKit.log(TAG, "IDX: " + index);
        if (RO.isTabletPlatform(mContext)) {
            ViewGroup indicatorContainer = (ViewGroup) findViewById(R.id.RotatorOverlayIndicatorLinearLayout);

            if (indicatorContainer != null) {

                int indicatorCount = indicatorContainer.getChildCount();

                if (index < indicatorCount) {
                    LinearLayout indicatorLayout;
                    Button b;
                    for (int i = 0; i < indicatorCount; i++) {
                        indicatorLayout = (LinearLayout) indicatorContainer.getChildAt(i);
                        // Each indicator is a LinearLayout whose first child is the Button.
                        b = (Button) (indicatorLayout.getChildAt(0));
                        if (i == index) {
                            b.setEnabled(false);
                        } else {
                            b.setEnabled(true);
                        }

                    }
                }
            }
        } else {
            if (mOverlay != null) {
                TextView indicatorTV = (TextView) mOverlay.findViewById(R.id.CurrentSlideIndexTextView);
                indicatorTV.setText(String.valueOf(index + 1));
                // The bounds check keeps get() in range when the pager and mItems differ in size.
                if (mItems.size() > 0 && index < mItems.size()) {
                    updateSource(mItems.get(index));
                }
            }
        }
        PMKit.log(TAG, "updateIndicator()");
    }

    /**
     * Called on a phone with the current item each time the indicator is updated.
     */
    public abstract void updateSource(T t);

    /**
     * Rotator logic starts here
     *
     * @param shouldAutoRotate
     */

    public void setShouldAutoRotate(boolean shouldAutoRotate) {
        this.shouldAutoRotate = shouldAutoRotate;
    }

    /**
     * Must run after prepare(). It installs the tap-or-drag listener and, when auto-rotation is
     * on, starts the first timer.
     */
    protected void setRotatorListeners(boolean shouldAutoRotate) {

        setShouldAutoRotate(shouldAutoRotate);

        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                PMKit.log(TAG, "onTouch()");

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //calculate movement to get intent
                    if (mPosY != 0 && mPosX != 0) {
                        //between first posx and posy en this posx and posy
                        distanceY = (mPosY - event.getY());
                        distanceX = (mPosX - event.getX());
                    } else {
                        //first posx and posy
                        mPosY = event.getY();
                        mPosX = event.getX();
                    }

                    // For example, a first move at (100,50) and a later one at (88,52) give
                    // distanceX 12, so the gesture counts as moved.
                    if (distanceY > 10 || distanceY < -10)
                        mHasMoved = true;
                    if (distanceX > 10 || distanceX < -10)
                        mHasMoved = true;

                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    PMKit.log(TAG, "ACTION_UP");
                    // A gesture that never went past 10 px is a tap on the current page.
                    if (!mHasMoved) {
                        if (!mFullscreenEnabled) {
                            //open content
                            int index = mViewPager.getCurrentItem();
                            // This is the same unchecked cast as in getAdapter.
                            RORotatorAdapter<T> adapter = (RORotatorAdapter<T>) mViewPager.getAdapter();
                            T t = adapter.getItemAtPosition(index);
                            onOpenRotatorItem(index, t);
                        } else {
                            //open fullscreen slideshow
                            openFullscreenSlideshow();
                        }
                    }
                    // All per-gesture state is cleared so that the next gesture records a new
                    // first position.
                    mHasMoved = false;
                    mPosY = 0;
                    mPosX = 0;
                    distanceY = 0;
                    distanceX = 0;
                }
                // Every event is still passed to the pager's own handler, so taps and drags both
                // keep paging, and its result is returned.
                return mViewPager.onTouchEvent(event);
            }

        });

        if (shouldAutoRotate) {
            mTimerTask = new TimerTask();
            mTimerTask.execute();
        }
    }

    public abstract void onOpenRotatorItem(int i, T t);

    /**
     * Moves forward one page and wraps after the last: with 4 pages, page 3 goes to 0. It runs on
     * the UI thread from onPostExecute and schedules the next slide after ROTATOR_TIME.
     */
    protected void slide() {
        if (shouldAutoRotate) {
            PMKit.log(TAG, "slide()");
            int current = mViewPager.getCurrentItem();
            if (current < mViewPager.getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(current + 1, true);
            } else {
                mViewPager.setCurrentItem(0, true);
            }
            // A timer that is still pending is cancelled so that only the new one remains.
            if (mTimerTask != null && !mTimerTask.isCancelled()) {
                mTimerTask.cancel(true);
            }
            mTimerTask = new TimerTask();
            mTimerTask.execute();
        }
    }

    public void onPause() {
        PMKit.log(TAG, "onPause()");
        if (mTimerTask != null && !mTimerTask.isCancelled()) {
            // cancel(true) interrupts the sleep, and a cancelled AsyncTask skips onPostExecute, so
            // slide() does not run.
            mTimerTask.cancel(true);
        }
    }

    /**
     * Restarts the chain only when auto-rotation is on, and waits a full ROTATOR_TIME before the
     * first slide after resuming.
     */
    public void onResume() {
        PMKit.log(TAG, "onResume()");
        if (shouldAutoRotate) {
            // A timer still pending, as the one that setRotatorListeners starts, is cancelled first,
            // so that onPause stops the only one.
            if (mTimerTask != null && !mTimerTask.isCancelled()) {
                mTimerTask.cancel(true);
            }
            mTimerTask = new TimerTask();
            mTimerTask.execute();
        }
    }

    /**
     * Sleeps on a background thread, then calls slide() on the UI thread. As an inner class it
     * holds a reference to this view while it waits.
     */
    class TimerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(ROTATOR_TIME);
            } catch (InterruptedException e) {
                // The sleep is interrupted when the task is cancelled with cancel(true).
                PMKit.printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            slide();
        }
    }

}
