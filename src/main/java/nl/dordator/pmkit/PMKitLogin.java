/*
 * Keeps login state in one private SharedPreferences file: username, password, a user token and a
 * session token, each under its own key. Subclasses supply authenticate. isValidUser runs it and
 * then either saves the credentials or clears them, so the stored pair reflects the last completed
 * check. The static accessors need only a Context and work without an instance. Every write uses
 * commit, so it is on disk when the call returns.
 */
package nl.dordator.pmkit;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PMKitLogin {
	public static final String		TAG					= "PMKit-LoginManager";

	private static final String		PREFS_NAME			= "login-prefs";
	private static final String		PREFS_USERNAME		= "username";
	private static final String		PREFS_PASSWORD		= "password";
	private static final String		PREFS_USER_TOKEN	= "user-token";
	private static final String		PREFS_SESSION_TOKEN	= "session-token";

	protected Context context;

	public PMKitLogin(Context context) {
		this.context = context;
	}

	/**
	 * Subclass hook called by isValidUser, possibly with null values when nothing is stored; a
	 * thrown PMKitAuthenticateException passes through and leaves stored credentials untouched.
	 */
	public abstract boolean authenticate(String username, String password) throws PMKitAuthenticateException;

	/**
	 * Checks if stored username and password are both valid
	 * 
	 * @return
	 * @throws PMKitAuthenticateException
	 */
	public boolean isValidUser() throws PMKitAuthenticateException {
		// Reads back the pair saved by the last successful check. If nothing is stored both values
		// are null, so the result is false unless authenticate throws.
		return isValidUser(getUsername(context), getPassword(context));
	}

	/**
	 * Checks if given username and password are both valid
	 * 
	 * @param username
	 * @param password
	 * @return
	 * @throws PMKitAuthenticateException
	 */
	public boolean isValidUser(String username, String password) throws PMKitAuthenticateException {
		// authenticate runs first even for null input; the null checks only stop a true result
		// from being stored when either value is missing.
		if (authenticate(username, password) && username != null && password != null) {
			storeUserCredentials(context, username, password);
			return true;
		} else {
			// A failed check wipes the saved pair, so a later hasStoredCredentials returns false.
			resetUserCredentials(context);
		}
		return false;
	}

	/**
	 * Checks if there are stored username and password present
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasStoredCredentials(Context context) {
		// Only the username is checked; storeUserCredentials always writes both keys together.
		return getUsername(context) != null;
	}

	/**
	 * Checks if there is a stored user token present
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasStoredUserToken(Context context) {
		return getUserToken(context) != null;
	}

	/**
	 * Get stored username
	 * 
	 * @param context
	 * @return
	 */
	public static String getUsername(Context context) {
		// Mode 0 is the app-private file mode, and a missing key gives null.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getString(PREFS_USERNAME, null);
	}

	/**
	 * Get stored password
	 * 
	 * @param context
	 * @return
	 */
	public static String getPassword(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getString(PREFS_PASSWORD, null);
	}

	/**
	 * Stores username and password to preferences
	 * 
	 * @param context
	 * @param username
	 * @param password
	 */
	public static void storeUserCredentials(Context context, String username, String password) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_USERNAME, username);
		editor.putString(PREFS_PASSWORD, password);
		editor.commit();
	}

	/**
	 * Resets username and password from preferences
	 * 
	 * @param context
	 */
	public static void resetUserCredentials(Context context) {
		// Writing null through putString removes the keys, so the getters return null afterwards.
		storeUserCredentials(context, null, null);
	}

	/**
	 * Store user token in preferences
	 * 
	 * @param context
	 * @param user_token
	 */
	public static void storeUserToken(Context context, String user_token) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_USER_TOKEN, user_token);
		// commit writes synchronously; its boolean success result is ignored.
		editor.commit();
	}

	/**
	 * Get user token from preferences
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getString(PREFS_USER_TOKEN, null);
	}

	/**
	 * Reset user token from preferences
	 * 
	 * @param context
	 */
	public static void resetUserToken(Context context) {
		// Like resetUserCredentials, this removes the key by writing null; resetSessionToken does
		// the same for the session token.
		storeUserToken(context, null);
	}

	/**
	 * Store session token in preferences
	 * 
	 * @param context
	 * @param session_token
	 */
	public static void storeSessionToken(Context context, String session_token) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_SESSION_TOKEN, session_token);
		editor.commit();
	}

	/**
	 * Get session token from preferences
	 * 
	 * @param context
	 * @return
	 */
	public static String getSessionToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getString(PREFS_SESSION_TOKEN, null);
	}

	/**
	 * Reset session token from preferences
	 * 
	 * @param context
	 */
	public static void resetSessionToken(Context context) {
		storeSessionToken(context, null);
	}

}
