/*
 * Holds process-wide logging and release-type settings in one lazily created instance, and offers
 * static helpers for version text, screen density and a notification prompt. Both setters create
 * the instance, so the getters report defaults until one of them has run. The log helpers and
 * printStackTrace print only after setLogEnabled(true). getVersionInfo reads the release type kept
 * here, so setReleaseType should run before it.
 */
package nl.dordator.pmkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import nl.dordator.pmkit.gcm.PMKitGCMDialog;
import nl.dordator.pmkit.gcm.PMKitGCMSharedPreferences;

public class PMKit {
	public static final int ADHOC = 0;
	public static final String ADHOC_NAME = "adhoc";
	public static final int SNAPSHOT = 1;
	public static final String SNAPSHOT_NAME = "snapshot";
	public static final int ALPHA = 2;
	public static final String ALPHA_NAME = "alpha";
	public static final int BETA = 3;
	public static final String BETA_NAME = "beta";
	public static final int RELEASE_CANDIDATE = 4;
	public static final String RELEASE_CANDIDATE_NAME = "release candidate";
	public static final int PLAYSTORE = 5;
	public static final String PLAYSTORE_NAME = "playstore";
	
	/**
	 * Created only by setLogEnabled or a setReleaseType overload, never by the getters.
	 */
	private static PMKit instance;
	
	private boolean isLogEnabled = false;
	/**
	 * Starts as ADHOC once the instance exists, so calling only setLogEnabled makes getReleaseType
	 * return 0 instead of -1.
	 */
	private int releaseType = ADHOC;
	
	private PMKit() {}
	
	public static void setLogEnabled(boolean isLogEnabled) {
		if(instance==null) {
			instance = new PMKit();
		}
		instance.isLogEnabled = isLogEnabled;
	}
	
	public static boolean isLogEnabled() {
		return (instance!=null)? instance.isLogEnabled : false;
	}
	
	public static void log(String tag, String msg) {
		if(isLogEnabled()) {
			Log.d(tag, msg);
		}
	}
	
	public static void log(Context c, int resource) {
		if(isLogEnabled()) {
			PMKitLog.log(c, resource);
		}
	}
	
	public static void printStackTrace(Exception e) {
		if(isLogEnabled()) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: versionName "1.2", versionCode 12 and release type BETA give "version: 1.2
	 * beta\nbuild: 12". If the package lookup fails, the literal "beta" is returned.
	 */
	public static String getVersionInfo(Context c) {
		String version = "beta";
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			int build = packageInfo.versionCode;
			String versionname = packageInfo.versionName;
			version = "version: " + versionname + " " + getReleaseTypeName() + "\n" + "build: " + build;
		} catch(PackageManager.NameNotFoundException e) {
			PMKit.printStackTrace(e);
		}
		return version;
	}
	
	public static float getDensity(Context c) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		return metrics.density;
	}

	public static int getDensityDPI(Context c) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		return metrics.densityDpi;
	}
	
	/**
	 * The dialog is shown only when the stored preference enables notifications, no registration
	 * id is stored yet, and senderID is not null.
	 */
	public static void enabledNotifications(Context context, String senderID) {
		if(PMKitSharedPreferences.notificationsEnabled(context) &&
			PMKitGCMSharedPreferences.getRegistrationId(context)==null) {
			if(senderID!=null) {
				PMKitGCMDialog dialog = new PMKitGCMDialog(context, senderID);
				dialog.show();
			}
		}
	}
	
	public static void setReleaseType(int releaseType) {
		if(instance==null) {
			instance = new PMKit();
		}
		instance.releaseType = releaseType;
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Beta" is ignored. An unmatched name leaves the
	 * type unchanged, but a first call still creates the instance, so the type becomes ADHOC.
	 */
	public static void setReleaseType(String releaseType) {
		if(instance==null) {
			instance = new PMKit();
		}
		if(releaseType.equals(ADHOC_NAME)) {
			instance.releaseType = ADHOC;
		} else if(releaseType.equals(SNAPSHOT_NAME)) {
			instance.releaseType = SNAPSHOT;
		} else if(releaseType.equals(ALPHA_NAME)) {
			instance.releaseType = ALPHA;
		} else if(releaseType.equals(BETA_NAME)) {
			instance.releaseType = BETA;
		} else if(releaseType.equals(RELEASE_CANDIDATE_NAME)) {
			instance.releaseType = RELEASE_CANDIDATE;
		} else if(releaseType.equals(PLAYSTORE_NAME)) {
			instance.releaseType = PLAYSTORE;
		}
	}
	
	public static int getReleaseType() {
		return (instance!=null)? instance.releaseType : -1;
	}
	
	/**
	 * Returns "" when no instance exists or when an int outside 0 to 5 was set through
	 * setReleaseType(int).
	 */
	public static String getReleaseTypeName() {
		String releaseTypeName = "";
		if(instance!=null) {
			switch(instance.releaseType) {
			case ADHOC:
				releaseTypeName = ADHOC_NAME;
				break;
			case SNAPSHOT:
				releaseTypeName = SNAPSHOT_NAME;
				break;
			case ALPHA:
				releaseTypeName = ALPHA_NAME;
				break;
			case BETA:
				releaseTypeName = BETA_NAME;
				break;
			case RELEASE_CANDIDATE:
				releaseTypeName = RELEASE_CANDIDATE_NAME;
				break;
			case PLAYSTORE:
				releaseTypeName = PLAYSTORE_NAME;
				break;
			}
		}
		return releaseTypeName;
	}
}
