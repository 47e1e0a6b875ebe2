/*
 * Builds signed query URLs that register or unregister a GCM token with the app's registration
 * server and hands each one to the inherited executeTask. The hash is SHA-512 over the MD5 of the
 * app ID, the token, the timestamp, a fixed salt and the platform, so the server must rebuild the
 * same string in the same order.
 */
package nl.dordator.ro.base;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import nl.dordator.ro.R;

public class GCMRegistrationHelper extends ROHelper {
	public final static String TAG = "GCMRegistrationHelper";

	private static final String GCM = "gcm";
	private static final String SALT = "<HASH_SALT>";
	
	private final String mBaseURL;
	
	public GCMRegistrationHelper(String baseURL) {
		super();
		mBaseURL = baseURL;
		
		parser = new GCMRegistrationParser();
	}
	
	public void register(String registrationId, String appId) throws NoSuchAlgorithmException, NoSuchProviderException {
	    executeTask(getUrl("registerToken", registrationId, appId));
	}
	
	public void unregister(String registrationId, String appId) throws NoSuchAlgorithmException, NoSuchProviderException {
	    executeTask(getUrl("unregisterToken", registrationId, appId));
	}
	
	public static String getBaseURL(Context context) {
		return context.getString(R.string.gcm_registration_server);
	}
	
	/**
	 * deviceid is always sent empty and platform is always "gcm". The salt goes only into the hash
	 * and never into the URL.
	 */
	private String getUrl(String method, String registrationId, String appId) throws NoSuchAlgorithmException, NoSuchProviderException {
		String deviceId = "";
		String token = registrationId;
		// Whole seconds since the epoch: 1234567890123 ms becomes "1234567890".
		String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
		String platform = GCM;
		
		StringBuffer params = new StringBuffer();
		params.append("?method=" + method);
		params.append("&deviceid=" + deviceId);
		params.append("&appid=" + appId);
		params.append("&token=" + token);
		params.append("&platform=" + platform);
		params.append("&timestamp=" + timestamp);
		params.append("&hash=" + generateHash(deviceId, appId, token, platform, timestamp));
		return mBaseURL + params.toString();
	}
	
	private String generateHash(String deviceID, String appID, String token, String platform, String timestamp) throws NoSuchAlgorithmException, NoSuchProviderException {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append(generateMD5String(appID));
	    buffer.append(token);
	    buffer.append(timestamp);
	    buffer.append(SALT);
	    buffer.append(platform);
	    
	    return generateSHA512String(buffer.toString());
	}
	
	private String generateSHA512String(String string) throws NoSuchAlgorithmException, NoSuchProviderException {
		// Needs the "BC" security provider; without it, getInstance throws NoSuchProviderException
		// to the caller of register or unregister.
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-512", "BC");
		messageDigest.update(string.getBytes());
		// A 64-byte digest is 128 hex digits. The positive BigInteger drops leading zeros, so
		// %0128x pads them back.
		return String.format("%0128x", new BigInteger(1, messageDigest.digest()));
	}
	
	private String generateMD5String(String string) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(string.getBytes());
		// A digest whose first byte is 0x0f yields only 31 digits here, because the leading zero
		// is dropped.
		String hashtext = new BigInteger(1, messageDigest.digest()).toString(16);
		
		// Add preceding 0s to make it 32 hex characters.
		while (hashtext.length() < 32 ) hashtext = "0" + hashtext;
		
		return hashtext;
	}
}
