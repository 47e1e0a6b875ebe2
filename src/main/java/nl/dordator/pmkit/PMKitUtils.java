/*
 * Static lookups on a Context's Resources: the display size from DisplayMetrics, a smallest-width
 * figure chosen by API level, and drawable ids looked up by name. The protected constructor allows
 * no instances except through this package or subclasses.
 */
package nl.dordator.pmkit;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Static helpers for screen sizes and resource lookups.
 */
public class PMKitUtils {
	public static final String TAG = "PMKitUtils";

	protected PMKitUtils() {}

	public static DisplayMetrics getScreenMetrics(Context c) {
		return c.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context c) {
		// The width in pixels in the current orientation, so it swaps with the height when the
		// device rotates.
		return getScreenMetrics(c).widthPixels;
	}

	public static int getScreenHeight(Context c) {
		return getScreenMetrics(c).heightPixels;
	}

	/**
	 * The smallest width in dp from API 13 on; before that the smallest width in pixels.
	 */
	public static int getSmallestScreenWidth(Context c) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Configuration config = c.getResources().getConfiguration();
			return config.smallestScreenWidthDp;
		}
		return getSmallestScreenWidthPixels(c);
	}

	public static int getSmallestScreenWidthPixels(Context c) {
		DisplayMetrics metrics = getScreenMetrics(c);
		// Takes the shorter side, so the result is the same in both orientations; for example,
		// 480x800 and 800x480 both give 480.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Returns 0 when the package has no drawable of that name.
	 */
	public static int getDrawableResourceIdentifierByName(Context c, String name, String packageName) {
		// getIdentifier matches on name, resource type and package together, so a drawable that
		// lives in another package needs that package's name.
		return c.getResources().getIdentifier(name, "drawable", packageName);
	}
}
