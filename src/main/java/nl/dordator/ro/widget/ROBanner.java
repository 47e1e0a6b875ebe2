/*
 * WebView that shows a banner with JavaScript enabled and redirects each link the banner follows.
 * The inner WebViewClient intercepts navigation: with mOpenExternal, true by default, the URL goes
 * to the system viewer through ACTION_VIEW; otherwise a tablet pushes it as a web fragment into
 * the main tablet activity, while a phone, or a URL equal to mOwnActivity, opens it in the phone
 * banner activity. Each intercepted link is then counted in analytics, with menu banners counted
 * separately.
 */
package nl.dordator.ro.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.phone.ROPhoneBannerFragmentActivity;
import nl.dordator.ro.tablet.ROTabletFragment;
import nl.dordator.ro.tablet.ROTabletMainFragmentActivity;
import nl.dordator.ro.tablet.ROTabletWebFragment;

public class ROBanner extends WebView {
	public static final String TAG = "ROBanner";

	protected String mOwnActivity;
	protected boolean mTouched = false;
	/**
	 * Defaults to true, so links open outside the app unless setOpenExternal(false) is called
	 * before the user taps one.
	 */
	protected boolean mOpenExternal = true;
	
	public ROBanner(Context context) {
		this(context, null);
	}
	
	public ROBanner(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public ROBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		PMKit.log(TAG,"ROBanner()");

		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Blocking descendant focus keeps the banner's page content from taking focus.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		getSettings().setJavaScriptEnabled(true);

		setWebViewClient(new ROBannerWebViewClient(context));
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTouched = true;
				// Returning true only for ACTION_MOVE consumes drags so the banner does not
				// scroll, while taps and other events still reach the WebView and its links.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}

	public void setOpenExternal(boolean external) {
		mOpenExternal = external;
	}
	
	/**
	 * Compared verbatim with each tapped URL; a match sends the link to the phone banner activity
	 * even on a tablet.
	 */
	public void setOwnActivity(String name) {
		mOwnActivity = name;
	}
	
	@Override
	public void loadUrl(String url) {
		PMKit.log(TAG,"loadUrl() " + url);
		super.loadUrl(url);
	}

	@Override
	public void clearFocus() {
		super.clearFocus();
	}

	@Override
	public void clearChildFocus(View child) {
		super.clearChildFocus(child);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}

	/**
	 * Method to track the event in Analytics.
	 */
	private void trackEvent() {
		PMKit.log(TAG,"trackEvent()");
		final ROAnalytics analytics = ROAnalytics.getInstance(getContext());
		
		// ROMenuBanner subclasses ROBanner, so menu banners are reported with their own analytics
		// event.
		if (this instanceof ROMenuBanner) {
			analytics.menuBannerEvent();
		} else {
			analytics.bannerEvent();
		}
	}

	public class ROBannerWebViewClient extends WebViewClient {
		public static final String TAG = "ROBanner.WebViewClient";

		public ROBannerWebViewClient(Context context) {
			PMKit.log(TAG,"ROTabletBannerWebViewClient()");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			PMKit.log(TAG, String.format("shouldOverrideUrlLoading(%s)", url));
			if (mOpenExternal) {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				
				if (mOwnActivity != null) 
					PMKit.log(TAG, String.format("mOwnActivity = %s", mOwnActivity));
				
				/*
				 * If we click on a link, we can either show it in the current screen or open a new one, depending on the location.
				 */
				if (RO.isTabletPlatform(getContext()) && (mOwnActivity == null || !url.equals(mOwnActivity))) {
					ROTabletWebFragment fragment = ROTabletWebFragment.newInstance(url, ROTabletFragment.ID);

					// The context must be an ROTabletMainFragmentActivity here, otherwise this
					// cast throws ClassCastException.
					final ROTabletMainFragmentActivity activity = (ROTabletMainFragmentActivity )getContext();
					activity.addFragment(fragment, 2, "");

				} else {
					// Reached on phones, or on a tablet when the URL equals mOwnActivity; the URL
					// travels as the "url" extra.
					Intent intent = new Intent(getContext(), ROPhoneBannerFragmentActivity.class);
					intent.putExtra("url", url);
					view.getContext().startActivity(intent);
				}
			}

			// Runs after whichever branch handled the link, so each intercepted link is tracked
			// once.
			trackEvent();
			
			// Returning true stops the WebView from loading the URL itself, so the banner page
			// stays in place.
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			PMKit.log(TAG, String.format("onLoadResource(%s)", url));
			super.onLoadResource(view, url);
		}
	}
}
