/*
 * Works out once per process whether the app runs as its phone or tablet build, and answers other
 * questions that depend on the package name. The private constructor runs platformCheck, which
 * fills the static platform field. The platform getters call getInstance first, so the field is
 * set before it is read. isMijnRegio and getGATrackingID branch on the package name and resources,
 * and breakingCheck uses the stored push registration ID to prompt the user, do nothing, or
 * register with GCM again.
 */
package nl.dordator.ro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitUtils;
import nl.dordator.pmkit.gcm.PMKitGCMSharedPreferences;

public class RO extends PMKitUtils {
	
	public final static String TAG = "RO";
	
	// TODO Place const somewhere else?
	public final static String DRAWABLE = "drawable";
	public final static String PLATFORM_NAME_PHONE = "android";
	public final static String PLATFORM_NAME_TABLET = "tablet";
	
	public final static int PLATFORM_PHONE = 1;
	public final static int PLATFORM_TABLET = 2;

	
    // Static instance of RO
    private static RO instance;
    
    /**
     * Zero until the first getInstance call. After that, platformCheck leaves it at PLATFORM_PHONE
     * or PLATFORM_TABLET, and it is not recomputed because the constructor runs only once.
     */
    private static int platform;
    
    private RO(Context context) {
        platformCheck(context);
    }
    
    /**
     * Lazy and unsynchronized: the context of the first call decides the platform, and later
     * contexts are ignored.
     */
    public static RO getInstance(Context context) {
    	if (instance == null) {
    		instance = new RO(context);
    	}
    	
    	return instance;
    }
    
    public static int getPlatform(Context context) {
    	getInstance(context);
    	return platform;
    }
    
    public static String getPlatformName(Context context) {
    	getInstance(context);
    	String name = "";
    	
    	switch (platform) {
    		case PLATFORM_PHONE:
    			name = PLATFORM_NAME_PHONE;
    			break;
    		case PLATFORM_TABLET:
    			name = PLATFORM_NAME_TABLET;
    			break;
    		default:
    			name = PLATFORM_NAME_PHONE;
    			break;
    	}
    	
    	return name;
    }
    
    public static boolean isPhonePlatform(Context context) {
    	return (getPlatform(context) == PLATFORM_PHONE);
    }
    
    public static boolean isTabletPlatform(Context context) {
    	return (getPlatform(context) == PLATFORM_TABLET);
    }
    
    /**
     * The main package decides from the device at runtime. Any other package name is a build
     * flavor and decides from its name, e.g. a package containing "tablet" is a tablet build
     * whatever the screen size.
     */
    private static void platformCheck(Context context) {
        PMKit.log(TAG, "platformCheck()");
    	String pkgName = context.getPackageName();
    	
    	// Check for platform.
    	if (pkgName.equals("nl.dordator.ro")) {
    		// Tablet when running on SDK 11+ with a smallest screen width of at least 600.
    		
    		PMKit.log(TAG, "SW: " + getSmallestScreenWidth(context));
    		PMKit.log(TAG, "SDK: " + Build.VERSION.SDK_INT);
    		
    		// Example: API 15 with a smallest width of 600 gives tablet, while API 15 with 360, or
    		// API 10 with any width, gives phone.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getSmallestScreenWidth(context) >= 600) {
    			platform = PLATFORM_TABLET;
    		} else {
    			platform = PLATFORM_PHONE;
    		}
    	} else { // Other platform might be contained in package name (flavor)
    		if (pkgName.contains("tablet")) {
    			platform = PLATFORM_TABLET;
    		} else {
    			platform = PLATFORM_PHONE;
    		}
    	}
    }
    
    /**
     * A null context gives false. A package containing "mijnregio" is always the Mijn Regio
     * variant, the main package reads the R.bool.mijn_regio resource, and every other package
     * gives false.
     */
    public static boolean isMijnRegio(Context context) {
		PMKit.log(TAG, "isMijnRegio()");
    	
    	boolean isMijnRegio = false;
    	
    	if (context == null) return isMijnRegio;
    	
    	String pkgName = context.getPackageName();
    	
    	if (pkgName == null) {
    		PMKit.log(TAG, "pkgName is null. context is " + (context == null ? "null" : "not null"));
    	}
    	
    	PMKit.log(TAG, "pkgName: " + pkgName);
    	
    	if (pkgName.contains("mijnregio")) {
    		isMijnRegio = true;
    	} else if (pkgName.equals("nl.dordator.ro")) {
    		isMijnRegio = context.getResources().getBoolean(R.bool.mijn_regio);
    	}
    	    	
    	return isMijnRegio;
    }
    
    public static String getGATrackingID(Context context) {
    	PMKit.log(TAG, "getGATrackingID()");
    	
    	String pkgName = context.getPackageName();
    	PMKit.log(TAG, "pkgName: " + pkgName);
    	
    	// The main, develop and release packages serve both form factors, so the ID is picked by
    	// platform; any other package has a single ID resource of its own.
    	if (pkgName.equals("nl.dordator.ro") || pkgName.contains("develop") || pkgName.contains("release")) {
    		if (isTabletPlatform(context)) {
    			return context.getString(R.string.ga_tracking_id_tablet);
    		} else if (isPhonePlatform(context)) {
    			return context.getString(R.string.ga_tracking_id_phone);
    		} else {
    			return "";
    		}
    		
    	} else { // Other package name, use R.string.
    		return context.getString(R.string.ga_tracking_id);
    	}
    }
    
	/**
	 * The stored registration ID has three states. Null means the user was never asked, so a
	 * dialog is shown. "0" means they declined, so nothing happens. Any other value means they
	 * opted in, so registration is redone when GCMRegistrar holds no ID.
	 */
	public static void breakingCheck(final Context context) {
		PMKit.log(TAG, "breakingCheck()");
		
		final String registrationId = PMKitGCMSharedPreferences.getRegistrationId(context);
		
		if (registrationId == null) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setMessage(context.getString(R.string.notification_message));
			alertbox.setPositiveButton(context.getString(R.string.notification_positive),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GCMRegistrar.register(context, context.getString(R.string.gcm_sender_id));
				}
			});
			
			alertbox.setNegativeButton(context.getString(R.string.notification_negative), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Storing "0" records the refusal, so later calls skip the dialog.
					PMKitGCMSharedPreferences.setRegistrationId(context, "0");
				}
			});
			
			alertbox.show();
		} else if (!registrationId.equals("0")) {
			final String _registrationId = GCMRegistrar.getRegistrationId(context);
			if (_registrationId == null || _registrationId.length() == 0) {
				GCMRegistrar.register(context, context.getString(R.string.gcm_sender_id));
			}
		}
	}
}
