package nl.dordator.pmkit.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import nl.dordator.pmkit.PMKit;

/**
 * IntentService responsible for handling GCM messages.
 */
public abstract class PMKitGCMIntentService extends GCMBaseIntentService 
{
	public static final String TAG = "PMKitGCMIntentService";
	
	public static final String PREFS_GCM = "prefs-gcm";
	public static final String GCM_REGISTRATION_ID = "gcm-registration-id";

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		PMKit.log(TAG, "onMessage()");

		handleMessage(context, intent);
	}

	@Override
	protected void onError(Context context, String errorId) 
	{
		// Errors are only logged; the stored registration is left unchanged.
		PMKit.log(TAG, "onError()");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) 
	{
		PMKit.log(TAG, "onRegistered()");
		
		updateRegistrationId(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) 
	{
		PMKit.log(TAG, "onUnregistered()");
		
		removeRegistrationId(context, registrationId);
	}
	
	/**
	 * Stores the ID and notifies the subclass only when it is new or changed. Receiving the same
	 * ID again does nothing, so handleRegistration is not repeated.
	 */
	public void updateRegistrationId(Context context, String newRegistrationId) 
	{
		PMKit.log(TAG, "updateRegistrationId()");
		
	    String currentRegistrationId = getRegistrationId(context);
	    
	    if (currentRegistrationId == null || !newRegistrationId.equals(currentRegistrationId)) 
	    {
	        // Stored first, so handleRegistration already sees the new ID through
	        // getRegistrationId.
	        storeRegistrationId(context, newRegistrationId);
	        
	        handleRegistration(context, newRegistrationId);
	    }
	}
	
	/**
	 * Gets the current registration ID for application on GCM service.
	 * 
	 * @param context application's context.
	 * @return registration ID, or null if there is no registration ID.
	 */
	protected String getRegistrationId(Context context) 
	{
		PMKit.log(TAG, "getRegistrationId()");
		
		return PMKitGCMSharedPreferences.getRegistrationId(context);
	}

	/**
	 * Stores the registration ID on shared preferences.
	 * 
	 * @param context application's context.
	 * @param registrationId registration ID
	 */
	protected void storeRegistrationId(Context context, String registrationId) 
	{
		PMKit.log(TAG, "storeRegistrationId()");
		
		PMKitGCMSharedPreferences.setRegistrationId(context, registrationId);
	}

	/**
	 * Removes the registration ID from shared preferences.
	 * 
	 * @param context application's context.
	 * @param registrationId registration ID
	 */
	protected void removeRegistrationId(Context context, String registrationId) 
	{
		PMKit.log(TAG, "removeRegistrationId()");
		
	    // Cleared before the subclass is notified, so handleUnregistration sees no stored ID.
	    PMKitGCMSharedPreferences.resetRegistrationId(context);
	    
	    handleUnregistration(context, registrationId);
	}
	
	/**
	 * Subclasses decide how messages are shown and how registration changes reach their server.
	 */
	protected abstract void handleMessage(Context context, Intent intent);
	
	protected abstract void handleRegistration(Context context, String regId);
	
	protected abstract void handleUnregistration(Context context, String regId);
}
