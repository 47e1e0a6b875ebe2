/*
 * Builds a horizontal panel: a fixed-width shadow strip, then a FrameLayout carrying the given
 * fragment id, so that a fragment transaction can target the panel by that id. The panel's own
 * width is always shadow width plus slide width. The constructor sets it, and setSlideViewWidth
 * keeps it in step.
 */
package nl.dordator.ro.tablet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * One slide panel of StackScrollView: a shadow strip on the left, then the container (with the
 * fragment's id) that holds the panel's fragment.
 */
public class ShadowViewGroup extends LinearLayout {
    public static final String TAG = "ShadowViewGroup";

    private static final int SHADOW_WIDTH_DP = 10;

    private View mShadowView;
    private FrameLayout mContainer;
    private int mShadowViewWidth;

    public ShadowViewGroup(Context context, int fragmentId, int slideViewWidth, float density) {
        super(context);
        setOrientation(HORIZONTAL);
        // Converts the shadow's dp to pixels, truncating. For example, density 1.5 gives 15 px.
        mShadowViewWidth = (int) (SHADOW_WIDTH_DP * density);

        mShadowView = new View(context);
        // LEFT_RIGHT runs from the first colour at the outer edge to the second next to the
        // container.
        mShadowView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { 0x00000000, 0x60000000 }));
        addView(mShadowView, new LinearLayout.LayoutParams(mShadowViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        mContainer = new FrameLayout(context);
        mContainer.setId(fragmentId);
        addView(mContainer, new LinearLayout.LayoutParams(slideViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        // The total width, for example 15 px of shadow and 300 px of slide give a 315 px panel.
        setLayoutParams(new FrameLayout.LayoutParams(mShadowViewWidth + slideViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getShadowViewWidth() {
        return mShadowViewWidth;
    }

    /**
     * A hidden shadow keeps its width, so the panel's margins stay the same.
     */
    public void showShadow(boolean show) {
        mShadowView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSlideViewWidth(int slideViewWidth) {
        // Both params are changed in place. requestLayout is needed for the new widths to take
        // effect.
        mContainer.getLayoutParams().width = slideViewWidth;
        getLayoutParams().width = mShadowViewWidth + slideViewWidth;
        requestLayout();
    }
}
