/*
 * A ViewPager that sorts each drag as horizontal or vertical. Every event first asks the parent
 * not to intercept. A move compares the absolute X and Y offsets from the down point: horizontal
 * lets ViewPager page, while vertical allows the parent to intercept again and returns false so
 * the parent can scroll.
 */
package nl.dordator.ro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import nl.dordator.pmkit.PMKit;

public class RORotatorViewPager extends ViewPager {

    public static final String TAG = "RORotatorViewPager";
    private final static int VERTICAL = 2;
    private final static int HORIZONTAL = 1;

    private float mStartX;
    private float mStartY;
    /**
     * 0 means undecided. It is reset only on the UP of a gesture that is not horizontal, so
     * HORIZONTAL carries into the next gesture until a move decides otherwise.
     */
    private int direction = 0;

    public RORotatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RORotatorViewPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        PMKit.log(TAG, "onTouchEvent()");
        getParent().requestDisallowInterceptTouchEvent(true);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PMKit.log(TAG, "down");
            mStartX = event.getX();
            mStartY = event.getY();
            // The down event is consumed without calling super, which is only used once the drag
            // counts as horizontal.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            PMKit.log(TAG, "move");
            // get difference
            float diffX = event.getX() - mStartX;

            PMKit.log(TAG, "x: " + diffX);

            if (diffX < 0) {
                diffX *= -1;
            }

            float diffY = event.getY() - mStartY;

            PMKit.log(TAG, "y: " + diffY);

            if (diffY < 0) {
                diffY *= -1;
            }

            // For example, 30 px right and 10 px down counts as horizontal, while equal offsets
            // leave the direction unchanged.
            if (diffX > diffY) {
                direction = HORIZONTAL;
                PMKit.log(TAG, "horizontal");
            } else if (diffX < diffY) {
                PMKit.log(TAG, "vertical");
                direction = VERTICAL;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }

        if (direction == HORIZONTAL) {
            return super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // set directly back to normal if finger is lifted up
            direction = 0;
            return false;

        }
        return false;
    }
}
