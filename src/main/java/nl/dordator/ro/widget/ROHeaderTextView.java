/*
 * Text view styled as a phone section header: background, colour, bold type and text size come
 * from resources, and each constructor funnels into the four-argument one.
 */
package nl.dordator.ro.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;

public class ROHeaderTextView extends TextView {
	public static final String TAG = "ROHeaderTextView";

	public ROHeaderTextView(Context context, CharSequence text) {
		this(context, null, -1, text);
	}

	public ROHeaderTextView(Context context, AttributeSet attrs) {
		this(context, attrs, -1, null);
	}

	public ROHeaderTextView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null);
	}

	public ROHeaderTextView(Context context, AttributeSet attrs, int defStyle, CharSequence text) {
		super(context, attrs, defStyle);

		//set the style for this header
		this.setBackgroundResource(R.drawable.bg_phone_header);

		this.setTextColor(getResources().getColor(R.color.phone_header_text));
		this.setTypeface(null, Typeface.BOLD);
		// getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
		// being scaled a second time.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.phone_header_text_size));
		
		// Left padding is 10 times the value from PMKit.getDensity, e.g. 15 px when it returns
		// 1.5; the other three sides are raw pixels.
		int padL = (int)(10*PMKit.getDensity(this.getContext()));
		int padT = 1, padR = 0, padB = 1; 
		this.setPadding(padL, padT, padR, padB);

		// A null text, as the AttributeSet constructors pass, leaves the view empty.
		if (text != null)
			this.setText(text);
	}
}
