/*
 * Banner subclass with no behaviour of its own; its type alone makes ROBanner report taps through
 * the menu-banner analytics event instead of the generic one.
 */
package nl.dordator.ro.widget;

import android.content.Context;
import android.util.AttributeSet;

import nl.dordator.pmkit.PMKit;

public class ROMenuBanner extends ROBanner {
	public static final String TAG = "ROMenuBanner";

	public ROMenuBanner(Context context) {
		this(context, null);
	}
	
	public ROMenuBanner(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public ROMenuBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		PMKit.log(TAG,"ROMenuBanner()");
	}

}
