package nl.dordator.pmkit.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import nl.dordator.pmkit.PMKit;

public class PMKitGCMHelper
{
	public static final String TAG = "PMKitGCMHelper";

	/**
	 * Registers the application with GCM when no registration ID exists yet.
	 * <p>
	 * If already registered, stores the registration ID in the shared
	 * preferences when it differs from the stored one.
	 * 
	 * @param senderId The sender ID provided by Google.
	 */
	public static void register(Context context, String senderId)
	{
		PMKit.log(TAG, "register()");
		
		// Both run before any other GCMRegistrar call here and throw when the device or manifest
		// cannot use GCM.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		final String regId = GCMRegistrar.getRegistrationId(context);

		// An empty ID means not registered. The new ID arrives later, in the intent service's
		// onRegistered.
		if (regId.equals(""))
		{
			GCMRegistrar.register(context, senderId);

		} else
		{
			PMKit.log(TAG, "Already registered");

			if (!regId.equals(PMKitGCMSharedPreferences.getRegistrationId(context)))
			{
				PMKitGCMSharedPreferences.setRegistrationId(context, regId);
				// The changed ID has not reached the server yet, so the server flag is cleared.
				PMKitGCMSharedPreferences.setServerRegistration(context, false);
			}
		}
	}

	public static void unregister(Context context) 
	{
		PMKit.log(TAG, "unregister()");
		
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		GCMRegistrar.unregister(context);
	}
}
