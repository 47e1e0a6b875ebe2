/*
 * Fetches a URL body with HTTP GET, optionally with basic credentials, and keeps a copy in the app
 * cache directory under a file named by a SHA-512 hex hash of the key, or of the URL when no key
 * is set. If that file is younger than the time limit it is read instead of the network. A
 * getResponse call with a URL stores method, url, key and time in fields and then pushes this
 * object onto PMKitResponseCacheManager, so those fields must be set before the push. run reports
 * progress to the handler as codes 0, then 2 with the body or 1 with the exception, and finally
 * tells the manager it has completed.
 */
package nl.dordator.pmkit.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
import nl.dordator.pmkit.PMKitException;
import nl.dordator.pmkit.apiold.ApiException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class PMKitResponseCache extends PMKitConnection {

	public static final String TAG = "PMKitResponseCache";

	protected static final int GET = 0;
	protected static final int PUT = 2;

	public static final long NO_CACHE = 0;
	public static final long MINUTE = 1000 * 60;
	public static final long HOUR = MINUTE * 60;
	public static final long DAY = HOUR * 24;

	public static final long DEFAULT_CACHE_TIME = 3 * MINUTE;

	protected Context context;
	protected String response;
	protected String key;
	protected long time;
	protected String username;
	protected String password;

	public PMKitResponseCache(Context context) {
		this(context, new Handler());
	}

	public PMKitResponseCache(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	// Message codes: 0 = start, 1 = error, 2 = response
	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, 0));
		try {
			handler.sendMessage(Message.obtain(handler, 2, getResponse()));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, 1, e));
		}
		PMKitResponseCacheManager.getInstance().didComplete(this);
	}

	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void getResponse(String url) {
		getResponse(url, null);
	}

	public void getResponse(String url, String key) {
		getResponse(url, key, DEFAULT_CACHE_TIME);
	}

	public void getResponse(String url, long time) {
		getResponse(url, null, time);
	}

	/**
	 * Each call overwrites the fields of this object, so one instance carries the settings of only
	 * its most recent request.
	 */
	public void getResponse(String url, String key, long time) {
		this.method = GET;
		this.url = url;
		this.key = key;
		this.time = time;

		PMKitResponseCacheManager.getInstance().push(this);
	}

	/**
	 * Write failures are swallowed, so the caller still receives a freshly fetched body even when
	 * it could not be cached.
	 */
	protected void putResponse(String filename, String response) {
		try {
			File jsonFile = new File(context.getCacheDir(), filename);
			jsonFile.createNewFile();

			FileWriter fw = new FileWriter(jsonFile);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(response);
			// The trailing newline is harmless, because reading the file back joins lines without
			// separators.
			bw.newLine();
			bw.close();
		} catch (IOException e) {

		}
	}

	@Override
	protected String getResponse() throws IOException, ApiException {
		String filename;
		if (key != null) {
			filename = getHash(key);
		} else {
			filename = getHash(url);
		}
		File responseFile = new File(context.getCacheDir(), filename);

		Date now = new Date();
		long timeInMillis = now.getTime();
		long fileModifiedInMillis = responseFile.lastModified();

		PMKit.log(TAG, "Url: " + url);

		// File.lastModified returns 0 for a missing file, so the age then equals the current epoch
		// time and a fetch happens. With the default 180,000 ms, a file written 100,000 ms ago is
		// read, one written 200,000 ms ago is refetched; NO_CACHE refetches unless the file is
		// from the same millisecond.
		if (((timeInMillis - fileModifiedInMillis) > time)) {
			if (username != null && password != null) {
				PMKit.log(TAG, "Username: " + username);
			}

			httpClient = new DefaultHttpClient();

			if ((username != null) && (password != null)) {
				CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));

				httpClient.setCredentialsProvider(credentialsProvider);
			}
			// Socket read timeout of 25 seconds.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 25000); // in
																				// milliseconds

			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));

			StringBuilder builder = new StringBuilder();
			String line;
			// readLine strips line breaks, so the body is the lines joined together; fresh and
			// cached bodies come out in the same form.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			httpClient.getConnectionManager().shutdown();

			String body = builder.toString();

			// For a non-200 status the body is never null, so a parsed response always throws
			// ApiException with the server message. That throw is outside the PMKitException catch
			// and propagates, and a body that is not JSON falls to the reason phrase. Either way
			// nothing is cached.
			if (response.getStatusLine().getStatusCode() != 200) {
				try {
					PMKitJSONResponseParser parser = new PMKitJSONResponseParser(body);
					PMKitJSONResponse apiResponse = parser.getResponse();

					if (apiResponse != null) {
						throw new ApiException(apiResponse.getMessage());
					}
				} catch (PMKitException e) {
					throw new ApiException(response.getStatusLine().getReasonPhrase());
				}
			}

			putResponse(filename, body);
			PMKit.log(TAG, "Response returned");
			return body;
		} else {
			FileInputStream fis = new FileInputStream(responseFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();

			PMKit.log(TAG, "Cached response returned");
			return builder.toString();
		}
	}

	/**
	 * Hashes the UTF-8 bytes with SHA-512 and appends each byte in hex; if the encoding or
	 * algorithm is unavailable, the raw input itself becomes the file name.
	 */
	protected String getHash(String input) {
		try {
			byte[] bytesOfMessage = input.getBytes("UTF-8");

			MessageDigest md = MessageDigest.getInstance("SHA-512");
			byte[] thedigest = md.digest(bytesOfMessage);

			final StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < thedigest.length; i++) {
				hexString.append(Integer.toHexString(0xFF & thedigest[i]));
			}

			return hexString.toString();
		} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
			return input;
		}
	}

}
