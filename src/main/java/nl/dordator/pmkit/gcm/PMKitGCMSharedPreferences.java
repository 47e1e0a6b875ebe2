package nl.dordator.pmkit.gcm;

import android.content.Context;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitSharedPreferences;

/**
 * Values live in a preferences file named after TAG. The getters read that file directly and the
 * setters pass TAG as well, so both sides must keep using the same name.
 */
public class PMKitGCMSharedPreferences extends PMKitSharedPreferences 
{
	/**
	 * Also used as the preferences file name; renaming it loses every stored value.
	 */
	public static final String TAG = "PMKitGCMSharedPreferences";
	
	public static final String REGISTRATION_ID = "gcm-registration-id";
	public static final String SERVER_REGISTRATION = "server-registration";
	
	// ================================================================= //
	// REGISTRATION ID
	// ================================================================= //
	
	/**
	 * Set the GCM registration ID
	 * 
	 * @param context	The application's context
	 * @param id		The GCM registration ID that needs to be set
	 */
	public static void setRegistrationId(Context context, String id)
	{
		PMKit.log(TAG, "setGCMRegistrationId()");
		
		setPreference(context, TAG, REGISTRATION_ID, id);
	}
	
	/**
	 * Get the GCM registration ID
	 * 
	 * @param context	The application's context
	 * 
	 * @return	String	The GCM registration ID
	 */
	public static String getRegistrationId(Context context)
	{
		PMKit.log(TAG, "getGCMRegistrationId()");
		
		// Returns null when no ID was ever stored.
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(REGISTRATION_ID, null);
	}
	
	/**
	 * Reset the GCM registration ID
	 * 
	 * @param context	The application's context
	 */
	public static void resetRegistrationId(Context context)
	{
		PMKit.log(TAG, "resetGCMRegistrationId()");
		
		setRegistrationId(context, null);
	}
	
	// ================================================================= //
	// SERVER REGISTRATION
	// ================================================================= //
	
	/**
	 * Set the server registration
	 * 
	 * @param context				The application's context
	 * @param serverRegistration	The boolean that indicates whether the device is registered on the server
	 */
	public static void setServerRegistration(Context context, boolean serverRegistration)
	{
		PMKit.log(TAG, "setServerRegistration()");
		
		setPreference(context, TAG, SERVER_REGISTRATION, serverRegistration);
	}
	
	/**
	 * Check if the device is registered on the server
	 * 
	 * @param context	The application's context
	 * 
	 * @return	boolean		The boolean that indicates whether the device is registered on the server
	 */
	public static boolean hasServerRegistration(Context context)
	{
		PMKit.log(TAG, "hasServerRegistration()");
		
		// Defaults to false, so a device with no recorded value counts as not registered on the
		// server.
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(SERVER_REGISTRATION, false);
	}
}
