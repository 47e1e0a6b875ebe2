/*
 * Writes the current device configuration to the PMKit log: orientation, screen size in dp,
 * smallest width in dp, and density. log dispatches on a level constant, and deviceConfigLog calls
 * each single-value logger in turn. All of them only read the Context's resources and produce
 * nothing but log lines.
 */
package nl.dordator.pmkit;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class PMKitLog {
	public static final String TAG = "PMKitLog";

	public static final int DEVICE_CONFIG = 0x01;

	/**
	 * Only DEVICE_CONFIG is handled; any other level logs nothing.
	 */
	public static void log(Context context, int level) {
		switch (level) {
			case DEVICE_CONFIG:
				deviceConfigLog(context);
				break;
		}
	}

	public static void deviceConfigLog(Context context) {
		orientation(context);
		screenSizeDp(context);
		smallestScreenWidthDp(context);
		density(context);
	}

	public static void orientation(Context context) {
		Configuration config = context.getResources().getConfiguration();
		switch (config.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				PMKit.log(TAG, "Orientation: portrait");
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				PMKit.log(TAG, "Orientation: landscape");
				break;
			case Configuration.ORIENTATION_UNDEFINED:
				PMKit.log(TAG, "Orientation: undefined");
				break;
		}
	}

	public static void screenSizeDp(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// The dp fields of Configuration exist only from HONEYCOMB_MR2 on, so older platforms log
		// nothing here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			PMKit.log(TAG, "ScreenHeightDp: " + config.screenHeightDp);
			PMKit.log(TAG, "ScreenWidthDp: " + config.screenWidthDp);
		}
	}

	public static void smallestScreenWidthDp(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Configuration config = context.getResources().getConfiguration();
			PMKit.log(TAG, "SmallestScreenWidthDp: " + config.smallestScreenWidthDp);
		}
	}

	public static void density(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A densityDpi without a case here skips the named line and only gets the scale factor
		// logged below.
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				PMKit.log(TAG, "Density: low");
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				PMKit.log(TAG, "Density: medium");
				break;
			case DisplayMetrics.DENSITY_HIGH:
				PMKit.log(TAG, "Density: high");
				break;
			case DisplayMetrics.DENSITY_TV:
				PMKit.log(TAG, "Density: tv");
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				PMKit.log(TAG, "Density: xhigh");
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				PMKit.log(TAG, "Density: xxhigh");
				break;
		}
		// Logged on every device whatever the bucket, for example 2.0 on an xhigh screen.
		PMKit.log(TAG, "Density: " + metrics.density);
	}
}
