/*
 * Hosts a horizontal stack of sliding panels: every child after index 0 is a panel whose left
 * margin places it, and child 0 is never moved. Touches go to a gesture detector whose scroll
 * callback drags the top panel, or the whole stack, by changing left margins. When the finger
 * lifts, the top panel may be removed and all panels snap to fixed positions. Those positions
 * depend on the orientation cached in mOrientation, on the menu dimensions read in the
 * constructor, and on whether the first panel is collapsed against the menu.
 */
package nl.dordator.ro.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;

public class ROTabletFragmentContainerLayout extends FrameLayout{

	public static final String	TAG				= "ROTabletFragmentContainerLayout";
	/**
	 * Length in milliseconds of the snap and bounce translations.
	 */
	private static int			DURATION		= 225;

	/**
	 * Index of the first panel child, so panel counts compare getChildCount() against this offset.
	 */
	private int					mChildCountOffset	= 1;
	private int					mMenuWidth;
	private int					mMenuMinWidth;
	private int					mShadowWidth;
	private int					mOrientation;
	private int					mRemovePanelTrigger;

	public GestureDetector		mGestureDetector;

	public ROTabletFragmentContainerLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		PMKit.log(TAG, "ROTabletFragmentContainerLayout()");

		mMenuWidth = getResources().getDimensionPixelSize(R.dimen.menu_panel_width);
		mMenuMinWidth = getResources().getDimensionPixelSize(R.dimen.menu_panel_min_width);
		mShadowWidth = getResources().getDimensionPixelSize(R.dimen.menu_panel_shadow_width);
		// Left edge the first panel must pass for a release to remove the top panel; for example,
		// a 300 px menu gives 450 px.
		mRemovePanelTrigger = (int) (mMenuWidth * 1.5f);

		mGestureDetector = new GestureDetector(context, new PanelGestureDetector());
		// Cached so repositioning can pick portrait or landscape targets without reading the
		// configuration on each call.
		mOrientation = getResources().getConfiguration().orientation;
	}

	public ROTabletFragmentContainerLayout(Context context){
		this(context, null);
	}

	public ROTabletFragmentContainerLayout(Context context, AttributeSet attrs){
		this(context, attrs, -1);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		mOrientation = getResources().getConfiguration().orientation;

		// Snaps without animation so panels fit the new screen width at once.
		repositionPanels(false);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		PMKit.log(TAG, "onTouchEvent()");
		// Removal and snapping happen only on release, when there are at least two panels; with a
		// single panel it just snaps back.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getChildCount() > mChildCountOffset + 1)
				removePanel();
			repositionPanels(true);
		}

		mGestureDetector.onTouchEvent(event);
		// Returning true keeps this view receiving the rest of the gesture after it takes the down
		// event.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event){
		PMKit.log(TAG, "onInterceptTouchEvent()");
		// onDown returns false, so interception starts only once onScroll reports a mostly
		// horizontal scroll; child views keep taps and vertical scrolls.
		return mGestureDetector.onTouchEvent(event);
	}

	public void repositionPanels(boolean animate){
		PMKit.log(TAG, "repositionPanels()");
		int childCount = getChildCount();
		for (int i = 1; i < childCount; i++) {
			// With one panel it sits right of the full menu and the remove trigger image is
			// hidden; with more, each panel gets a stacked position and the image is shown.
			if (childCount == 2) {
				repositionSinglePanel(i, animate);
				enableTriggerImage(false);
			} else {
				repositionPanel(i, animate);
				enableTriggerImage(true);
			}
		}
	}

	private void repositionSinglePanel(int index, boolean animate){
		PMKit.log(TAG, "repositionSinglePanel()");
		ViewGroup view = (ViewGroup) getChildAt(index);
		repositionPanel(view, mMenuWidth, animate);
	}

	private void repositionPanel(int index, boolean animate){
		PMKit.log(TAG, "repositionPanel()");
		ViewGroup view = (ViewGroup) getChildAt(index);
		// A first panel whose visible edge (left plus shadow) is at or left of the full menu width
		// counts as collapsed, and non-top panels then sit at the minimum menu width. The top
		// panel goes one panel width to the right, except in portrait collapsed, where it is
		// aligned to the right screen edge.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (index < getChildCount() - 1) {
				if (getChildAt(mChildCountOffset).getLeft() + mShadowWidth <= mMenuWidth)
					repositionPanel(view, mMenuMinWidth, animate);
				else
					repositionPanel(view, mMenuWidth, animate);
			} else {
				if (getChildAt(mChildCountOffset).getLeft() + mShadowWidth <= mMenuWidth)
					repositionPanel(view, RO.getScreenWidth(getContext()) - getPanelWidth(getContext()), animate);
				else
					repositionPanel(view, mMenuWidth + getPanelWidth(getContext()), animate);
			}
		} else {
			if (index < getChildCount() - 1) {
				if (getChildAt(mChildCountOffset).getLeft() + mShadowWidth <= mMenuWidth)
					repositionPanel(view, mMenuMinWidth, animate);
				else
					repositionPanel(view, mMenuWidth, animate);
			} else {
				if (getChildAt(mChildCountOffset).getLeft() + mShadowWidth <= mMenuWidth)
					repositionPanel(view, mMenuMinWidth + getPanelWidth(getContext()), animate);
				else
					repositionPanel(view, mMenuWidth + getPanelWidth(getContext()), animate);
			}
		}
	}

	private void repositionPanel(ViewGroup view, int leftMargin, boolean animate){
		PMKit.log(TAG, "repositionPanel()");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

		// The shadow is drawn inside the panel's left edge, so the margin is moved left by its
		// width to put the visible content at leftMargin.
		params.leftMargin = leftMargin - mShadowWidth;
		view.setLayoutParams(params);
		
		// Child 1 of each panel is its content area, resized here so panel widths follow the
		// current orientation.
		ViewGroup panel = (ViewGroup)view.getChildAt(1);
		LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams)panel.getLayoutParams();
		panelParams.width = getPanelWidth(getContext());
		panel.setLayoutParams(panelParams);

		if (animate) {
			// The translation starts at the offset from the old position to the new margin and
			// ends at 0, so the panel seems to slide from where it was; for example, left 500 and
			// target margin 280 slide from 220 to 0.
			view.setAnimation(getAnimation(view, view.getLeft() - (leftMargin - mShadowWidth), 0, DURATION));
		}

	}

	private void enableTriggerImage(boolean enabled){
		ImageView image = (ImageView) findViewById(R.id.TabletMainRemoveTriggerImageView);
		if (enabled)
			image.setVisibility(View.VISIBLE);
		else
			image.setVisibility(View.GONE);
	}

	public void removePanel(){
		PMKit.log(TAG, "removePanel( )");
		ViewGroup view = (ViewGroup) getChildAt(mChildCountOffset);
		if (view != null) {
			// Only a first panel dragged past the trigger removes anything. Then the topmost panel
			// is dropped, both from the activity by its Integer tag and from this layout.
			if (view.getLeft() > mRemovePanelTrigger) {
				ROTabletMainFragmentActivity activity = (ROTabletMainFragmentActivity) getContext();
				ViewGroup rightPanel = (ViewGroup) getChildAt(getChildCount() - 1);
				activity.removeFragment((Integer)rightPanel.getTag());
				removeViewAt(getChildCount() - 1);
			}
		}
	}

	private Animation getAnimation(ViewGroup view, float from, final float to, int duration){
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(duration);
		// Disables the drawing cache so the sliding view is redrawn during the translation.
		view.setAnimationCacheEnabled(false);
		return animation;
	}

	/**
	 * Slides from 'from' to 'to', then starts a second slide from 'to' back to 0, for a bounce
	 * that ends where the view is laid out.
	 */
	private Animation getBounceBackAnimation(final View view, final float from, final float to){
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation){
			}

			@Override
			public void onAnimationEnd(Animation animation){
				TranslateAnimation viewBounceAnimation = new TranslateAnimation(to, 0, 0, 0);
				viewBounceAnimation.setDuration(DURATION);
				view.setAnimation(viewBounceAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation){
			}
		});

		return animation;
	}
	
	/**
	 * Landscape fits two panels beside the minimum-width menu; portrait fits one beside the full
	 * menu. For example, a 1280 px landscape screen with a 100 px minimum menu gives (1280 - 100)
	 * / 2 = 590.
	 */
	public static int getPanelWidth(Context context){
		PMKit.log(TAG, "getPanelWidth()");
		int panelWidth;
		
		int screenWidth = RO.getScreenWidth(context);
		
		int orientation = context.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			int menuPanelWidth = context.getResources().getDimensionPixelSize(R.dimen.menu_panel_width);
			panelWidth = (screenWidth - menuPanelWidth);
		} else {
			int menuPanelWidth = context.getResources().getDimensionPixelSize(R.dimen.menu_panel_min_width);
			panelWidth = (screenWidth - menuPanelWidth) / 2;
		}
		
		PMKit.log(TAG, "panelWidth: " +panelWidth);
		return panelWidth;
	}

	class PanelGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e){
			PMKit.log(TAG, "onDown( )");
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			PMKit.log(TAG, "onScroll()");
			// Only a scroll with more horizontal than vertical movement moves panels or is
			// reported as handled, and that result drives interception.
			boolean hScroll = (Math.abs(distanceX) > Math.abs(distanceY));

			if (hScroll) {
				if (isInsideBounds() && e2.getAction() == MotionEvent.ACTION_MOVE) {
					movePanels(distanceX);
				}
			}
			return hScroll;
		}

		private void movePanels(float distanceX){
			PMKit.log(TAG, "movePanels()");
			if (getChildCount() > mChildCountOffset){
				LinearLayout topView = (LinearLayout)getChildAt(getChildCount() - 1);
				LinearLayout otherView = (LinearLayout) getChildAt(getChildCount() - 2);
				PMKit.log(TAG, "topview left: " +topView.getLeft() + " otherview right: " +(otherView.getLeft() + getPanelWidth(getContext())));
				
				// The top panel moves alone while its new left stays between the lower panel's
				// left plus the menu width difference and that left plus a panel width. Past
				// either limit, every panel from the top down to index 1 moves together.
				if(!(topView.getLeft() - distanceX > otherView.getLeft() + getPanelWidth(getContext())) && !(topView.getLeft() - distanceX < otherView.getLeft() + mMenuWidth - mMenuMinWidth)){
					movePanel(getChildCount() - 1, distanceX);
				} else {
					for(int i = mChildCountOffset; i < getChildCount(); i++){
						movePanel(getChildCount() - i, distanceX);
					}
				}
			} else {
				movePanel(getChildCount() - 1, distanceX);
			}
			
		}

		private void movePanel(int index, float distance){
			PMKit.log(TAG, "movePanel()");
			LinearLayout view = (LinearLayout) getChildAt(index);

			if (view != null) {
				if (isInsideBounds()) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
					// GestureDetector distance is previous minus current position, so a leftward
					// finger move is positive and shifts the panel left.
					params.leftMargin -= (int) distance;
					view.setLayoutParams(params);
				}
			}

			// Refreshed after each move so the image shows whether a release would remove a panel.
			removeTriger();
		}

		private void removeTriger(){
			PMKit.log(TAG, "removeTriger()");
			ViewGroup view = (ViewGroup) getChildAt(1);
			if (view != null) {
				ImageView image = (ImageView) findViewById(R.id.TabletMainRemoveTriggerImageView);

				// Uses the same threshold as removePanel, so the image changes exactly when a
				// release would remove the top panel.
				if (view.getLeft() > mRemovePanelTrigger) {
					image.setImageResource(R.drawable.remove_panel_2);
				} else {
					image.setImageResource(R.drawable.remove_panel_1);
				}
			}
		}

		private boolean isInsideBounds(){
			PMKit.log(TAG, "isInsideBounds()");
			ViewGroup view = (ViewGroup) getChildAt(1);
			// True while the first panel's visible edge is still right of the layout's left edge;
			// once it reaches 0, movePanel stops changing margins.
			return (view != null) && (view.getLeft() + mShadowWidth > 0);
		}
	}

}
