/*
 * Returns API responses from files in the app's cache directory and fetches through ApiClient only
 * when no fresh file exists. getResponse derives a file name by hashing either a cache name or the
 * URI, tries getFileCachedResponse with a maximum age, and on a miss calls getRemoteResponse and
 * writes the result back with storeFileCachedResponse.
 */
package nl.dordator.pmkit.apiold;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import nl.dordator.pmkit.PMKit;

public class ApiClientCache {

	public static final String TAG = "PMKit-ApiClientCache";
	
	public static final long MINUTE = 60000;
	public static final long HOUR = 3600000;
	public static final long DAY = 86400000;
	/**
	 * 3 minutes, i.e. 180000 ms.
	 */
	public static final long DEFAULT_CACHE_TIME = 3*MINUTE;

	protected Context context;

	public ApiClientCache(Context context) {
		this.context = context;
	}

	public String getResponse(String uri) throws ApiException {
		return getResponse(uri, null);
	}

	public String getResponse(String uri, String cacheName) throws ApiException {
		return getResponse(uri, cacheName, DEFAULT_CACHE_TIME);
	}
	
	public String getResponse(String uri, long cacheTime) throws ApiException {
		return getResponse(uri, null, cacheTime);
	}

	/**
	 * A cacheName replaces the request uri as the key, so different requests can share one
	 * entry. cacheTime is the maximum age in milliseconds.
	 */
	public String getResponse(String uri, String cacheName, long cacheTime) throws ApiException {
		
		PMKit.log(TAG, uri);
		
		String response = null;
		
		String urlHash = null;
		if (cacheName != null) {
			urlHash = getUrlHash(cacheName);	
		} else {
			urlHash = getUrlHash(uri);	
		}
		
		// A null result covers both an expired and a missing file.
		response = getFileCachedResponse(urlHash, cacheTime);

		if (response == null) {
			// The remote call is an ApiClient POST without parameters.
			response = getRemoteResponse(uri);
			if (response != null)

				storeFileCachedResponse(urlHash, response);
		}

		return response;
	}

	protected void storeFileCachedResponse(String filename, String response) {
		try {
			File file = new File(context.getCacheDir(), filename);
			file.createNewFile();

			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(response);
			// The trailing newline is dropped again on reading, because the reader joins lines
			// without separators.
			bw.newLine();
			bw.close();

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	protected String getFileCachedResponse(String filename, long cacheTime) throws ApiException {

		try {
			File file = new File(context.getCacheDir(), filename);

			Date date = new Date();
			long now = date.getTime();
			// File.lastModified returns 0 for a missing file, so its age equals the current time
			// and it is treated as expired for any realistic cacheTime.
			long cacheFileTime = file.lastModified();

			// Age is measured in milliseconds, e.g. a file written 100000 ms ago passes the 180000
			// ms default.
			if (now - cacheFileTime <= cacheTime) {
				FileInputStream fin = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fin));
				String inputLine;
				StringBuilder sb = new StringBuilder();

				while ((inputLine = br.readLine()) != null) {
					sb.append(inputLine);
				}

				br.close();

				PMKit.log(TAG, "Cached response returned");
				
				return sb.toString();

			} else {
				PMKit.log(TAG, "Cached file is expired");
			}

		} catch (IOException e) {
			// Read failures propagate as ApiException rather than falling back to the network.
			throw new ApiException(e.getMessage());

		}

		return null;
	}

	protected String getRemoteResponse(String uri) throws ApiException {
		ApiClient ac = new ApiClient(context, uri);
		
		PMKit.log(TAG, "Remote response returned");
		
		return ac.execute();
	}

	/**
	 * Hashes the UTF-8 bytes with SHA-512 and writes each byte in hex to form the cache file name;
	 * returns null if either lookup fails.
	 */
	protected String getUrlHash(String url) {
		try {
			byte[] bytesOfMessage = url.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			byte[] thedigest = md.digest(bytesOfMessage);

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < thedigest.length; i++) {
				hexString.append(Integer.toHexString(0xFF & thedigest[i]));
			}

			return hexString.toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}
}
