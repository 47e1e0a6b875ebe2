/*
 * Disk cache of response bodies keyed by URL: each URL maps to a file in the directory given to
 * install, named from an MD5 digest of the URL string. A file counts as valid while it is younger
 * than timeToLive milliseconds by its modification time. install must be called before getInstance
 * returns anything, and later calls are ignored. Expired files are deleted when they are checked.
 */
package nl.dordator.pmkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class PMKitURLCache {

	public static final String TAG = "PMKitURLCache";

	private static PMKitURLCache instance;

	private String cacheDirectory;
	private long timeToLive;

	private PMKitURLCache() {}
	
	public static PMKitURLCache getInstance() {
		// Returns null until install has run.
		return instance;
	}
	
	public static void install(String appCacheDirectory, long timeToLive) {
		if (instance == null) {
			instance = new PMKitURLCache();
			instance.cacheDirectory = appCacheDirectory;
			instance.timeToLive = timeToLive;
		}
	}
	
	protected String hashURL(URL url) {
		try {
			MessageDigest digest;
			digest = MessageDigest.getInstance("MD5");
			// The same URL string always gives the same digest, so put, get and invalidate all
			// meet at one file.
			byte[] messageDigest = digest.digest(url.toString().getBytes());
			StringBuffer hexString = new StringBuffer(messageDigest.length);
			for (int i = 0; i < messageDigest.length; i++) {
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			return hexString.toString();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected File urlToFile(URL url) {
		return new File(cacheDirectory, hashURL(url));
	}
	
	protected boolean isExpired(File file) {
		long now = Calendar.getInstance().getTimeInMillis();
		// Age counts from the last write: with timeToLive 60000, a file written 30000 ms ago is
		// valid, while one written 60000 ms ago is expired and deleted.
		if (now - file.lastModified() < timeToLive) {
			return false;
		} else {
			file.delete();
			return true;
		}
	}
	
	public boolean has(URL url) {
		File file = urlToFile(url);
		PMKit.log(TAG, file.toString());
		// Calling has on an expired entry deletes it as a side effect.
		return file.isFile() && !isExpired(file);
	}
	
	public InputStream get(URL url) {
		InputStream inputStream;
		PMKit.log(TAG, "get()");
		File file = urlToFile(url);
		if (file.isFile() && !isExpired(file)) {
			try {
				inputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				inputStream = null;
			}
		} else {
			PMKit.log(TAG, "Can't get from cache" + url.toString());
			inputStream = null;
		}
		return inputStream;
	}
	
	public void put(URL url, InputStream inputStream) {
		PMKit.log(TAG, "put()");
		File file = urlToFile(url);
		FileOutputStream outputStream;
		try {
			// false truncates an existing entry; if the file can't be opened, the input is left
			// unread and nothing is cached.
			outputStream = new FileOutputStream(file, false);
		} catch (FileNotFoundException e) {
			return;
		}
		
		try {
			PMKitIO.copy(inputStream, outputStream);
		} catch (IOException e) {
			PMKit.log(TAG, e.getMessage());
			// The partial file is removed, so a later get finds no entry for this URL.
			file.delete();
		
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void invalidate(URL url) {
		File file = urlToFile(url);
		if (file.isFile()) {
			file.delete();
		}
	}
	
	
}
