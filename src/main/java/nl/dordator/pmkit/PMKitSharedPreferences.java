/*
 * Static helpers that read and write single values in app-private SharedPreferences files,
 * committing each write before returning.
 */
package nl.dordator.pmkit;

import android.content.Context;

/**
 * Values live in a preferences file named after TAG; subclasses keep their own file.
 */
public class PMKitSharedPreferences {
	public static final String TAG = "PMKitSharedPreferences";

	public static final String NOTIFICATIONS_ENABLED = "notifications-enabled";

	/**
	 * True until the user has refused notifications.
	 */
	public static boolean notificationsEnabled(Context context) {
		// The default of true applies only while the key has never been written to the TAG file.
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(NOTIFICATIONS_ENABLED, true);
	}

	public static void setNotificationsEnabled(Context context, boolean enabled) {
		// Writes to the TAG file, the same file that notificationsEnabled reads.
		setPreference(context, TAG, NOTIFICATIONS_ENABLED, enabled);
	}

	/**
	 * A null value removes the key.
	 */
	public static void setPreference(Context context, String prefsName, String key, String value) {
		// commit writes synchronously and returns whether it succeeded; that result is dropped
		// here, so a failed write goes unnoticed by callers.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void setPreference(Context context, String prefsName, String key, boolean value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
