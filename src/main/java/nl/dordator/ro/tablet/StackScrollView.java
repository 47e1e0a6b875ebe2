/*
 * Lays out and drags a stack of sliding panels, each a ShadowViewGroup hosting a fragment, to the
 * right of a menu panel whose full and collapsed widths are 233dp and 54dp. addPanel appends a
 * fragment to a list and a matching child view, then places the first one or two children by left
 * margin. Horizontal drags seen by a GestureDetector shift those margins in onScroll. On release,
 * onUp snaps them to an open or collapsed position with a short translate animation, or removes
 * every panel but the first when the left one is dragged past deletePoint. Panel views, their
 * layout params, the fragment list and the drag state are static, so they are shared by every
 * instance, and the listener hears when drags start and end and when panels are removed.
 */
package nl.dordator.ro.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;

import nl.dordator.pmkit.PMKit;

public class StackScrollView extends FrameLayout {
    public static final String TAG = "StackScrollView";

    ////////////////////////////////////////////////////////////////////////
    // Static                                                             //
    ////////////////////////////////////////////////////////////////////////
    private static ArrayList<Fragment> viewControllersStack = new ArrayList<Fragment>();
    /**
     * Screen width in px, rewritten as a side effect by the constructor, getPanelWidth and
     * onConfigurationChanged.
     */
    private static int displayWidth;
    /**
     * Child 0 and, when present, child 1; viewAtRight is null while a single panel is shown.
     * addPanel reassigns both, and removeRightPanel clears viewAtRight.
     */
    private static ShadowViewGroup viewAtLeft;
    private static ShadowViewGroup viewAtRight;
    /**
     * Layout params of the two panels, mutated in place and handed back through setLayoutParams,
     * which is what actually moves a panel.
     */
    private static FrameLayout.LayoutParams viewAtLeftParams;
    private static FrameLayout.LayoutParams viewAtRightParams;
    /**
     * Replaced by each new instance in the constructor; both the intercept and the touch handler
     * feed it events.
     */
    private static GestureDetector gestureDetector;
    /**
     * Set by onScroll once a horizontal drag is seen and cleared on the next down or up;
     * onTouchEvent uses it to decide whether to snap panels in onUp.
     */
    private static boolean isScrolling;
    private static final String DIRECTION_LEFT = "LEFT";
    private static final String DIRECTION_RIGHT = "RIGHT";
    /**
     * Holds DIRECTION_LEFT or DIRECTION_RIGHT from the last horizontal move event, or the empty
     * string before any drag; onUp reads it to pick the bounce side and a portrait placement.
     */
    private static String dragDirection = "";

    /**
     * Length in ms of every slide and bounce animation.
     */
    private static int DURATION = 225;
    /**
     * Pixels subtracted from each panel's left per scroll step. GestureDetector's distanceX is
     * previous minus current x, so a leftward finger move gives a positive value and a rightward
     * one a negative value. Both branches keep that sign, truncated toward zero (e.g. -3.7 becomes
     * -3), and the old value stays when distanceX is exactly 0.
     */
    private static int displacementPosition = 0;

    /**
     * This is the left edge in px past which a release removes the right panels. It is set in the
     * constructor.
     */
    private static int deletePoint;
    /**
     * Width given to each new ShadowViewGroup: in portrait the space right of the full menu, in
     * landscape half the space right of the collapsed menu. Example at density 1 on a 1280px-wide
     * landscape display: (1280 - 54) / 2 = 613.
     */
    private static int slideViewWidth = 0;

    ////////////////////////////////////////////////////////////////////////
    // Views / Animations                                                 //
    ////////////////////////////////////////////////////////////////////////
    private StackScrollViewListener listener;
    /**
     * Edges in px of the first hint rectangle, filled by setSmallRectangleProperties; draw also
     * derives the second rectangle and its rotation pivot from them.
     */
    float rectLeft;
    float rectTop;
    float rectRight;
    float rectBottom;
    private float density;
    /**
     * Second hint rectangle; draw gives it the first rectangle's edges shifted 20px right and 15px
     * down, and reuses whatever edges it last held in the rotated state.
     */
    RectF rectangle1;
    private RectF rectangle;
    private Display display;


    ////////////////////////////////////////////////////////////////////////
    // Lines / Rectangles                                                 //
    ////////////////////////////////////////////////////////////////////////
    private Paint myPaint;
    private Paint rectPaint;
    /**
     * Field initializers run after the FrameLayout constructor but before the constructor body. So
     * getContext() is usable here, yet density is still 0, which makes the 10 * density term 0.
     * slideViewWidth holds whatever an earlier instance left in the static, or 0 for the first
     * one.
     */
    int menuPanelMinMargin = getMenuPanelMinWidth(getContext()) - 20;
    int menuPanelMargin = getMenuPanelWidth(getContext()) - 20;
    int leftSlideMargin = slideViewWidth + menuPanelMinMargin - 20 - (int) (10 * density);
    int rightSlideMargin = slideViewWidth + menuPanelMargin - 20;

    ////////////////////////////////////////////////////////////////////////
    // Width / Position                                                   //
    ////////////////////////////////////////////////////////////////////////
    public static int getMenuPanelWidth(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;

        // 233dp in px, truncated; at density 1.5 this is 349 (from 349.5).
        return (int) (233 * scale);
    }

    public static int getMenuPanelMinWidth(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;

        // 54dp in px; at density 1.5 this is 81.
        return (int) (54 * scale);
    }

    private static int getDeletePoint(Context context) {
        // 175dp in px. The constructor adds it to the full menu width, so at density 1 the
        // threshold is 233 + 175 = 408px.
        return (int) (175 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same width rule as slideViewWidth, but it reads the current orientation on every call and
     * also overwrites the static displayWidth. Example in portrait at density 1 on an 800px-wide
     * display: 800 - 233 = 567.
     */
    public static int getPanelWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            displayWidth = display.getWidth();
            PMKit.log(TAG, "PANEL WIDTH: " + (displayWidth - getMenuPanelWidth(context)));
            return displayWidth - StackScrollView.getMenuPanelWidth(context);
        } else {
            displayWidth = display.getWidth();
            PMKit.log(TAG, "PANEL WIDTH: " + (displayWidth - getMenuPanelMinWidth(context)) / 2);
            return (displayWidth - getMenuPanelMinWidth(context)) / 2;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Constructor(s)                                                     //
    ////////////////////////////////////////////////////////////////////////
    public StackScrollView(Context context, AttributeSet attrs, int defStyle) {
        // display and density must be read before setSmallRectangleProperties, which uses both,
        // and the paints must exist before the first draw.
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new MyGestureDetector());
        display = ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = metrics.density;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            displayWidth = display.getWidth();
            slideViewWidth = displayWidth - StackScrollView.getMenuPanelWidth(context);
        } else {
            displayWidth = display.getWidth();
            slideViewWidth = (displayWidth - getMenuPanelMinWidth(context)) / 2;
        }
        myPaint = new Paint();
        rectPaint = new Paint();
        setSmallRectangleProperties();
        rectangle1 = new RectF();

        // ViewGroups skip their own draw by default; clearing that flag lets the overridden draw()
        // paint the divider and hint rectangles.
        setWillNotDraw(false);

        deletePoint = getMenuPanelWidth(context) + getDeletePoint(context);
    }

    public StackScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackScrollView(Context context) {
        this(context, null, 0);
    }

    /**
     * onScroll and onTouchEvent call the listener without a null check, so it has to be set before
     * the first horizontal drag; removeRightPanel does check for null.
     */
    public void setListener(StackScrollViewListener listener) {
        this.listener = listener;
    }

    /**
     * Re-snaps two visible panels using the same rules as the non-delete path of onUp, and does
     * nothing with a single panel. A left panel found right of the open position returns to it
     * (full menu width minus its shadow); otherwise it goes to the collapsed position (minimum
     * width minus its shadow). The right panel follows, 179dp past that edge in portrait, or past
     * the left panel's width (or the computed panel width when collapsed) in landscape.
     */
    public void repositionDetailPanel() {
        PMKit.log(TAG, "repositionArticlePanel()");
        if (viewAtRight != null) {
            viewAtLeft.showShadow(true);

            // Strict >: a left panel exactly at the open position is treated as collapsed here.
            if (viewAtLeft.getLeft() > getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth()) {
                viewAtLeftParams.leftMargin = getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    viewAtRightParams.leftMargin = getMenuPanelWidth(this.getContext()) + (int) (179 * density) - viewAtLeft.getShadowViewWidth();
                } else {
                    viewAtRightParams.leftMargin = getMenuPanelWidth(this.getContext()) + viewAtLeft.getWidth() - viewAtLeft.getShadowViewWidth() - viewAtRight.getShadowViewWidth();
                }
            } else {
                viewAtLeftParams.leftMargin = getMenuPanelMinWidth(this.getContext()) - viewAtLeft.getShadowViewWidth();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    viewAtRightParams.leftMargin = getMenuPanelMinWidth(this.getContext()) + (int) (179 * density) - viewAtLeft.getShadowViewWidth();
                } else {
                    viewAtRightParams.leftMargin = getMenuPanelMinWidth(this.getContext()) + getPanelWidth(this.getContext()) - viewAtRight.getShadowViewWidth();
                    PMKit.log(TAG, "viewAtRightParams.leftMargin " + viewAtRightParams.leftMargin);
                }
            }

            // In portrait, a right panel beyond the collapsed limit (minimum width + 178dp minus
            // its shadow) is pulled to minimum width + 179dp. This overrides the value chosen
            // above, even in the open case.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (viewAtRight.getLeft() > getMenuPanelMinWidth(this.getContext()) + (int) (178 * density) - viewAtRight.getShadowViewWidth()) {
                    viewAtRightParams.leftMargin = getMenuPanelMinWidth(this.getContext()) + (int) (179 * density) - viewAtLeft.getShadowViewWidth();
                }
            }
            viewAtLeftParams.gravity = Gravity.LEFT;
            // setLayoutParams only requests a layout, so getLeft() below still returns the old
            // position. The animation runs from old minus new to 0, which makes the panel appear
            // to slide from where it was; e.g. old left 300 and new margin 213 give fromX 87.
            viewAtLeft.setLayoutParams(viewAtLeftParams);
            viewAtLeft.clearAnimation();
            viewAtLeft.setAnimation(viewAnimation(viewAtLeft, -(viewAtLeftParams.leftMargin - viewAtLeft.getLeft()), 0, DURATION));

            viewAtRight.setLayoutParams(viewAtRightParams);
            viewAtRight.setAnimation(viewAnimation(viewAtRight, -(viewAtRightParams.leftMargin - viewAtRight.getLeft()), 0, DURATION));
            viewAtRight.showShadow(true);
        }
    }

    /**
     * Sets the rectangle's edges. At density 1 with an
     * 800px-high display, the edges are left 273, top 350, right 333 and bottom 450.
     */
    public void setSmallRectangleProperties() {
        final int hilightHeight = (int) (100 * density);

        rectLeft = getMenuPanelWidth(this.getContext()) + (int) (40 * this.density);
        rectTop = display.getHeight() / 2 - hilightHeight / 2;
        rectRight = rectLeft + (int) (60 * this.density);
        rectBottom = rectTop + hilightHeight;

        // A new RectF is built on each call, and draw reads this field, so after a rotation the
        // hint follows the new display height.
        rectangle = new RectF();
        rectangle.left = rectLeft;
        rectangle.top = rectTop;
        rectangle.right = rectRight;
        rectangle.bottom = rectBottom;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Sets the divider paint after the children are drawn. draw() paints the line before
        // super.draw() reaches this point, so the gray 1px style applies from the second frame on.
        super.dispatchDraw(canvas);
        myPaint.setColor(Color.GRAY);
        myPaint.setStrokeWidth(1);
    }

    /**
     * Paints the divider before super.draw(), so the background and children cover it where they
     * overlap. Its x is the full menu width minus this view's own left, which keeps it at the menu
     * edge in the parent's coordinates; with a left of 0 both branches give the same x.
     */
    @Override
    public void draw(Canvas canvas) {
        //Line
        if (getLeft() != 0)
            canvas.drawLine(getMenuPanelWidth(this.getContext()) - getLeft(), 0, getMenuPanelWidth(this.getContext()) - getLeft(), getHeight(), myPaint);
        else
            canvas.drawLine(getMenuPanelWidth(this.getContext()), 0, getMenuPanelWidth(this.getContext()), getHeight(), myPaint);

        super.draw(canvas);

        //Rectangles to move to the right
        if (getChildCount() > 1) {
            rectPaint.setStrokeWidth(3);
            rectPaint.setColor(Color.WHITE);
            rectPaint.setStyle(Style.STROKE);
            canvas.drawRoundRect(rectangle, 5, 5, rectPaint);

            // Uses >= while onUp removes panels only on >, so at exactly deletePoint the rotated
            // hint shows but a release keeps the panels.
            if (getChildAt(0).getLeft() >= deletePoint) {
                rectPaint.setColor(Color.GRAY);
                rectPaint.setStyle(Style.STROKE);

                // Rotates the canvas 30 degrees around a point 70px left of rectRight and 150px
                // below the hint's centre, then draws rectangle1 with edges from an earlier frame
                // (all zero if the else branch never ran). invalidate() schedules another frame,
                // so this repeats while the left panel stays beyond deletePoint.
                Matrix matrix = canvas.getMatrix();
                matrix.preRotate(30, rectRight - 70, rectangle.centerY() + 150);
                canvas.setMatrix(matrix);
                canvas.drawRoundRect(rectangle1, 5, 5, rectPaint);
                invalidate();
            } else {
                rectangle1.left = rectLeft + 20;
                rectangle1.top = rectTop + 15;
                rectangle1.right = rectRight + 20;
                rectangle1.bottom = rectBottom + 15;
                canvas.drawRoundRect(rectangle1, 5, 5, rectPaint);
                // A second super.draw() paints the background and children again over both
                // outlines; the rotated branch skips it, so there the outlines stay on top.
                super.draw(canvas);
            }
        }
    }

    /**
     * Receives events this view intercepted or that no child consumed. Because the result defaults
     * to true, a down outside the accepted area, or an up with no drag in progress, is still
     * consumed; only actions other than down, move and up return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean customTouchHandling = true;

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            customTouchHandling = gestureDetector.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down while isScrolling is still set ends that drag and notifies the listener. The
            // detector then sees the down only within the leftmost 30% of the full menu width: at
            // density 1, 233 * 0.3 = 69.9 truncates to 69, so x = 50 qualifies and x = 100 does
            // not.
            if (StackScrollView.isScrolling) {
                StackScrollView.isScrolling = false;
                listener.onScrollListener(false);
                if (!(event.getX() > (int) (getMenuPanelWidth(this.getContext()) * .3))) {
                    customTouchHandling = gestureDetector.onTouchEvent(event);
                }
            } else {
                // Otherwise the down reaches the detector only when it lands inside the full menu
                // width.
                if (!(event.getX() > getMenuPanelWidth(this.getContext()))) {
                    customTouchHandling = gestureDetector.onTouchEvent(event);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (StackScrollView.isScrolling) {
                // onUp runs before the flag is cleared, reading the final panel positions and
                // dragDirection to snap them.
                onUp(event);
                StackScrollView.isScrolling = false;
                listener.onScrollListener(false);
                customTouchHandling = gestureDetector.onTouchEvent(event);
            }
        } else {
            customTouchHandling = false;
        }
        return customTouchHandling;
    }

    /**
     * Every event goes through the detector, and its result decides interception. onDown returns
     * false, so a gesture starts in the children; the first horizontal onScroll returns true,
     * after which ViewGroup routes the rest of the gesture to onTouchEvent instead of here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An up reaching this method means this view has not taken the gesture, so any drag flag
        // left set is cleared here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (StackScrollView.isScrolling) {
                StackScrollView.isScrolling = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Builds a horizontal-only TranslateAnimation from fromX to toX px, relative to the view's
     * laid-out position. Callers pass old-minus-new offset as fromX and 0 as toX. It also turns
     * off the view's animation cache.
     */
    private Animation viewAnimation(ViewGroup view, int fromX, int toX, int duration) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
        anim.setDuration(duration);
        view.setAnimationCacheEnabled(false);

        return anim;
    }

    /**
     * Two-stage slide: the returned animation moves from 'from' to 'bounceTo', and its end
     * listener installs a second one from 'bounceTo' back to 0, so the view overshoots its resting
     * place and then settles. Each stage lasts DURATION.
     */
    private Animation viewBounceBackAnimation(final View view, final int from, final int bounceTo) {
        TranslateAnimation viewBounceAnimation1 = new TranslateAnimation(from, bounceTo, 0, 0);
        viewBounceAnimation1.setDuration(DURATION);
        viewBounceAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final TranslateAnimation viewBounceAnimation2 = new TranslateAnimation(bounceTo, 0, 0, 0);
                viewBounceAnimation2.setDuration(DURATION);
                view.setAnimation(viewBounceAnimation2);
                System.gc();
            }
        });
        return viewBounceAnimation1;
    }

    /**
     * Requires at least one added panel, since viewAtLeft is dereferenced; it subtracts that
     * panel's shadow width from this view's width.
     */
    public int getStackScrollViewWidth() {
        return this.getWidth() - viewAtLeft.getShadowViewWidth();
    }

    /**
     * The list append comes first, so the new fragment's index, size - 1, becomes the view's tag.
     * Positions are set only when the resulting child count is 1 or 2; with three children neither
     * branch runs, and viewAtLeft and viewAtRight keep their earlier views.
     */
    public synchronized void addPanel(Fragment f, boolean isStackStartView) {
        viewControllersStack.add(f);

        int childCount = this.getChildCount();
        PMKit.log(TAG, "childCount: " + childCount);

        // With three children, the view at index 2 is removed, and list entry 2 with it, keeping
        // fragment indices matched to child indices. The fragment just added stays at the end of
        // the list.
        if (childCount >= 3) {
            this.removeViewAt(this.getChildCount() - 1);
            viewControllersStack.remove(childCount - 1);
        }

        // Each panel takes the slideViewWidth in effect now; onConfigurationChanged later pushes
        // new widths only to viewAtLeft and viewAtRight.
        ShadowViewGroup slideView = new ShadowViewGroup(this.getContext(), f.getId(), slideViewWidth, density);
        slideView.setTag(viewControllersStack.size() - 1);
        this.addView(slideView);

        childCount = this.getChildCount();

        if (childCount > 0) {
            if (childCount == 1) {
                //add only one view
                viewAtLeft = (ShadowViewGroup) this.getChildAt(0);
                viewAtRight = null;

                viewAtLeftParams = (FrameLayout.LayoutParams) viewAtLeft.getLayoutParams();
                viewAtLeftParams.leftMargin = getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth();
                viewAtLeft.setLayoutParams(viewAtLeftParams);
                viewAtLeft.showShadow(true);
            } else if (childCount == 2) {
                //set layouts to 2 view
                viewAtLeft = (ShadowViewGroup) this.getChildAt(0);
                viewAtRight = (ShadowViewGroup) this.getChildAt(1);

                // With two panels the left one collapses to the minimum width. In landscape the
                // right panel starts past the left panel's current width less both shadows: at
                // density 1 with width 613 and 20px shadows, 54 + 613 - 20 - 20 = 627. In portrait
                // it starts 179dp past the collapsed edge.
                int valueViewAtLeft = getMenuPanelMinWidth(this.getContext()) - viewAtLeft.getShadowViewWidth();
                int valueViewAtRight;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    valueViewAtRight = getMenuPanelMinWidth(this.getContext()) + viewAtLeft.getWidth() - viewAtLeft.getShadowViewWidth() - viewAtRight.getShadowViewWidth();
                } else {
                    valueViewAtRight = getMenuPanelMinWidth(this.getContext()) + (int) (179 * density) - viewAtLeft.getShadowViewWidth();
                }

                viewAtLeftParams = (FrameLayout.LayoutParams) viewAtLeft.getLayoutParams();
                viewAtLeftParams.leftMargin = valueViewAtLeft;
                viewAtLeft.setLayoutParams(viewAtLeftParams);
                viewAtLeft.showShadow(true);

                viewAtRightParams = (FrameLayout.LayoutParams) viewAtRight.getLayoutParams();
                viewAtRightParams.gravity = Gravity.LEFT;
                viewAtRightParams.leftMargin = valueViewAtRight;
                viewAtRight.setLayoutParams(viewAtRightParams);
                viewAtRight.showShadow(true);
            }
        }
    }

    /**
     * Recomputes slideViewWidth for the new orientation, pushes it to the visible panels,
     * re-centres the hint rectangle and re-snaps the panels. viewAtLeft is used without a null
     * check, so at least one panel must have been added first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PMKit.log(TAG, "onConfigurationChanged()");

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            displayWidth = display.getWidth();
            slideViewWidth = displayWidth - StackScrollView.getMenuPanelWidth(getContext());
        } else {
            displayWidth = display.getWidth();
            slideViewWidth = (displayWidth - getMenuPanelMinWidth(getContext())) / 2;
        }

        setSmallRectangleProperties();
        viewAtLeft.setSlideViewWidth(slideViewWidth);
        if (viewAtRight != null) {
            viewAtRight.setSlideViewWidth(slideViewWidth);
        }
        this.repositionDetailPanel();
    }

    /**
     * Walks indices from the last down to 1, removing each fragment through its own
     * FragmentManager along with the child view at the same index, so only index 0 survives. This
     * depends on child and list indices matching. With three entries, index 2 and then index 1 go;
     * a fragment with no FragmentManager loses only its view and list entry.
     */
    private void removeRightPanel() {
        int viewControllerCount = viewControllersStack.size();
        int index = viewControllerCount;
        if (index > 1) {
            for (int i = 1; i < viewControllerCount; i++) {
                index--;

                Fragment f = viewControllersStack.get(index);
                FragmentManager fm = f.getFragmentManager();
                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(f);
                    ft.commit();
                }

                removeViewAt(index);
                viewControllersStack.remove(index);
            }
        }
        // Cleared even when nothing was removed, so later drags treat the view as single-panel.
        viewAtRight = null;

        if (listener != null) {
            listener.onPanelRemoved();
        }
    }

    /**
     * Snaps panels after a drag ends. With two panels, a left panel beyond deletePoint triggers
     * removal of the right panels and a slide to the open position; otherwise both snap as in
     * repositionDetailPanel. A single panel returns to the open position with a bounce.
     */
    public void onUp(MotionEvent e) {
        if (viewAtRight != null) {
            PMKit.log(TAG, "2 panels");
            if (viewAtLeft.getLeft() > deletePoint) {
                removeRightPanel();
                viewAtLeft.showShadow(true);

                viewAtLeftParams.gravity = Gravity.LEFT;
                viewAtLeftParams.leftMargin = getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth();
                viewAtLeft.setLayoutParams(viewAtLeftParams);

                viewAtLeft.clearAnimation();
                // After removeRightPanel the left panel is the only child; it slides from its
                // dragged spot to the open margin.
                viewAtLeft.setAnimation(viewAnimation(viewAtLeft, -(viewAtLeftParams.leftMargin - viewAtLeft.getLeft()), 0, DURATION));
            } else {
                viewAtLeft.showShadow(true);

                if (viewAtLeft.getLeft() > getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth()) {
                    viewAtLeftParams.leftMargin = getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth();

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        viewAtRightParams.leftMargin = getMenuPanelWidth(this.getContext()) + (int) (179 * density) - viewAtLeft.getShadowViewWidth();
                    } else {
                        viewAtRightParams.leftMargin = getMenuPanelWidth(this.getContext()) + viewAtLeft.getWidth() - viewAtLeft.getShadowViewWidth() - viewAtRight.getShadowViewWidth();
                    }
                } else {
                    viewAtLeftParams.leftMargin = getMenuPanelMinWidth(this.getContext()) - viewAtLeft.getShadowViewWidth();

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        viewAtRightParams.leftMargin = getMenuPanelMinWidth(this.getContext()) + (int) (179 * density) - viewAtLeft.getShadowViewWidth();
                    } else {
                        viewAtRightParams.leftMargin = getMenuPanelMinWidth(this.getContext()) + viewAtLeft.getWidth() - viewAtLeft.getShadowViewWidth() - viewAtRight.getShadowViewWidth();
                    }
                }

                // Extra portrait step when the right panel ended beyond the collapsed limit. After
                // a rightward drag it moves to the collapsed edge plus the left panel's width,
                // less twice its own shadow. After a leftward drag it returns to 179dp past the
                // collapsed edge, but only if the left panel ended left of the open position.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (viewAtRight.getLeft() > getMenuPanelMinWidth(this.getContext()) + (int) (178 * density) - viewAtRight.getShadowViewWidth()) {
                        // The == comparison holds because dragDirection is only ever assigned
                        // these constants or its initial empty string.
                        if (StackScrollView.dragDirection == DIRECTION_RIGHT) {
                            viewAtRightParams.leftMargin = getMenuPanelMinWidth(this.getContext()) + viewAtLeft.getWidth() - viewAtRight.getShadowViewWidth() - viewAtRight.getShadowViewWidth();
                        } else if (viewAtLeft.getLeft() < getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth()) {
                            viewAtRightParams.leftMargin = getMenuPanelMinWidth(this.getContext()) + (int) (179 * density) - viewAtLeft.getShadowViewWidth();
                        }
                    }
                }
                viewAtLeftParams.gravity = Gravity.LEFT;
                viewAtLeft.setLayoutParams(viewAtLeftParams);

                viewAtLeft.clearAnimation();
                viewAtLeft.setAnimation(viewAnimation(viewAtLeft, -(viewAtLeftParams.leftMargin - viewAtLeft.getLeft()), 0, DURATION));

                viewAtRight.setLayoutParams(viewAtRightParams);
                viewAtRight.setAnimation(viewAnimation(viewAtRight, -(viewAtRightParams.leftMargin - viewAtRight.getLeft()), 0, DURATION));
                viewAtRight.showShadow(true);
            }
        } else {
            PMKit.log(TAG, "1 panel");
            viewAtLeft.showShadow(true);

            viewAtLeftParams.leftMargin = getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth();
            viewAtLeftParams.gravity = Gravity.LEFT;
            viewAtLeft.setLayoutParams(viewAtLeftParams);

            // Bounce side follows the drag: after a rightward drag the panel overshoots 50dp left
            // of its resting place, otherwise 50dp right. Example at density 1 with old left 300
            // and new margin 213: it starts 87px right, moves to -50, then back to 0.
            int value;
            if (StackScrollView.dragDirection.equalsIgnoreCase(DIRECTION_RIGHT)) {
                value = -(int) (50 * density);
            } else {
                value = (int) (50 * density);
            }
            Animation anim = viewBounceBackAnimation(viewAtLeft, -(getMenuPanelWidth(this.getContext()) - viewAtLeft.getShadowViewWidth() - viewAtLeft.getLeft()), value);
            viewAtLeft.clearAnimation();
            viewAtLeft.setAnimation(anim);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Gesture recognition class                                          //
    ////////////////////////////////////////////////////////////////////////
    class MyGestureDetector extends SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Don't need to handle down gestures anywhere in here, let children handle them
            return false;
        }

        /**
         * Called for each move step once the touch slop is passed, with distanceX and distanceY as
         * the change since the previous step. Only a mostly horizontal step is handled, and
         * returning true for it is what makes onInterceptTouchEvent take the gesture from the
         * children.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean customTouchHandling = false;
            float absValueX = Math.abs(distanceX);
            float absValueY = Math.abs(distanceY);

            if (absValueX > absValueY) {
                // Ends any running snap animation so each panel is drawn at its layout position
                // while dragged.
                if (viewAtLeft.getAnimation() != null) {
                    viewAtLeft.clearAnimation();
                }
                if (viewAtRight != null) {
                    viewAtRight.clearAnimation();
                }

                StackScrollView.isScrolling = true;
                listener.onScrollListener(true);

                // A step with a vertical change of 20dp or more still counts as a drag but moves
                // nothing.
                if (distanceY < (int) (20 * density) && distanceY > -(int) (20 * density)) {
                    if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                        if (distanceX > 0) {
                            PMKit.log(TAG, "right to left swipe");
                            dragDirection = DIRECTION_LEFT;
                            displacementPosition = (int) Math.abs(distanceX);
                        } else if (distanceX < 0) {
                            PMKit.log(TAG, "left to right swipe");
                            dragDirection = DIRECTION_RIGHT;
                            displacementPosition = (int) distanceX;
                        }

                        if (viewAtRight != null) {
                            // Candidate lefts for both panels after this step; a positive
                            // displacement moves them left.
                            int viewAtLeftMargin = viewAtLeft.getLeft() - displacementPosition;
                            int viewAtRightMargin = viewAtRight.getLeft() - displacementPosition;

                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                // Portrait: the right panel follows the finger only while it stays
                                // right of the collapsed limit (minimum width + 178dp minus its
                                // shadow). The left panel moves too only once the right panel's
                                // new left passes the left panel's right edge less the shadow, so
                                // a rightward drag first slides the right panel and then both.
                                if (viewAtRightMargin > getMenuPanelMinWidth(getContext()) + (int) (178 * density) - viewAtRight.getShadowViewWidth()) {
                                    viewAtRightParams.gravity = Gravity.LEFT;
                                    viewAtRightParams.leftMargin = viewAtRightMargin;
                                    viewAtRight.setLayoutParams(viewAtRightParams);

                                    if (viewAtRightMargin > viewAtLeft.getRight() - viewAtRight.getShadowViewWidth()) {
                                        viewAtLeftParams.leftMargin = viewAtLeft.getLeft() - displacementPosition;
                                        viewAtLeft.setLayoutParams(viewAtLeftParams);
                                    }
                                }

                            } else {
                                // Landscape: both panels move together, but only while the left
                                // panel stays between minus its shadow and the full menu width
                                // plus 200dp, and the right panel stays right of 197dp minus its
                                // shadow. At density 1 with 20px shadows: left within (-20, 433),
                                // right above 177.
                                if (viewAtLeftMargin > -viewAtLeft.getShadowViewWidth() && viewAtLeftMargin < getMenuPanelWidth(getContext()) + (int) (200 * density)) {
                                    if (viewAtRightMargin > (int) (197 * density) - viewAtRight.getShadowViewWidth()) {
                                        viewAtRightParams.gravity = Gravity.LEFT;
                                        viewAtRightParams.leftMargin = viewAtRightMargin;
                                        viewAtRight.setLayoutParams(viewAtRightParams);

                                        viewAtLeftParams.leftMargin = viewAtLeft.getLeft() - displacementPosition;
                                        viewAtLeft.setLayoutParams(viewAtLeftParams);
                                    }
                                }
                            }
                        } else {
                            // Single panel: the same bounds as landscape, so at density 1 with a
                            // 20px shadow the left edge moves only within (-20, 433).
                            int newLeft = viewAtLeft.getLeft() - displacementPosition;
                            if (newLeft > -viewAtLeft.getShadowViewWidth() && newLeft < getMenuPanelWidth(getContext()) + (int) (200 * density)) {
                                viewAtLeftParams.leftMargin = newLeft;

                                viewAtLeft.setLayoutParams(viewAtLeftParams);
                            }
                        }
                    }
                }
                customTouchHandling = true;
            }
            return customTouchHandling;
        }
    }
}
