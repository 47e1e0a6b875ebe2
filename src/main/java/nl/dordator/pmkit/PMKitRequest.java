/*
 * Describes one HTTP request that runs on a PMKitRequestManager worker. run tries the URL cache
 * first; otherwise it opens an HttpURLConnection, writes any body and checks the status. Cacheable
 * responses are written to the cache and reread from the cache file, while other requests clear
 * any stale entry for the URL. The listener gets the body stream, or the parser's result on the
 * body read as a string, or any IOException, including RequestException for status 400 and above.
 * The static get and post helpers build a request at priority 5 and enqueue it.
 */
package nl.dordator.pmkit;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * PMKitRequest class is a basic implementation of Runnable
 * that performs an HTTP request, optionally served from the URL cache.
 */
public class PMKitRequest implements Runnable, Comparable<PMKitRequest> {
	private static final String TAG = "PMKitRequest";
	/**
	 * Taken once when the class loads, so PMKitURLCache.install must run before this class is
	 * first used, or the field stays null.
	 */
	private static final PMKitURLCache cache = PMKitURLCache.getInstance();

	public interface Listener {
		public void onResult(Object result, Exception e);
	}
	
	public final class RequestException extends IOException {
		public int code;
		public String body;

		public RequestException(int code, String body) {
			super(body);
			this.code = code;
			this.body = body;
		}
	}

	public static final String GET = "GET";
	public static final String POST = "POST";

	static {
		// Applies to every HttpURLConnection in the process, not just these requests.
		HttpURLConnection.setFollowRedirects(true);
	}

	/**
	 * Larger values run first; see compareTo.
	 */
	private int priority;
	protected String method;
	protected URL url;
	/**
	 * Request body; when it is non-null the connection is opened for output and the request is
	 * never cacheable.
	 */
	protected InputStream data;
	protected PMKitParser parser;
	protected Listener listener;

	public PMKitRequest(int priority, String method, URL url, InputStream data, PMKitParser parser, Listener listener) {
		this.priority = priority;
		this.method = method;
		this.url = url;
		this.data = data;
		this.parser = parser;
		this.listener = listener;
	}
	/**
	 * Check if the URL is able to cache.
	 * 
	 * @return boolean
	 */
	protected boolean isCacheble() {
		// Only a plain http GET without a body qualifies, so an https URL is never cached.
		return url.getProtocol().equals("http") && method.equals(GET) && data == null;
	}
	/**
	 * Get the file from cache.
	 * 
	 * @return Return an InputStream
	 */
	protected InputStream getFromCache() {
		// has and get each check expiry, and an expired file is deleted by that check.
		return isCacheble() && cache.has(url) ? cache.get(url) : null;
	}
	/**
	 * Creates a connection with the host and returns the response stream.
	 * 
	 * @return Returns an Inputstream
	 * @throws IOException
	 */
	protected InputStream getFromNetwork() throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod(method);
		
		//Write data to the OutputStream if this is not null.
		if (data != null) {
			con.setDoOutput(true);
			PMKitIO.copy(data, con.getOutputStream());
		}
		// An error status has no response stream, only the error stream.
		int responseCode = con.getResponseCode();
		// getResponseCode sends the request and reads the status, so the body copy above has to
		// finish first; a 404, for example, passes a null response stream.
		return handleResponse(responseCode, responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : null, con.getErrorStream());
	}

	/**
	 * Returns the response stream, or throws a RequestException for error status codes.
	 * 
	 * @param responseCode
	 * @param responseStream
	 * @param errorStream
	 * @return
	 * @throws IOException
	 */
	protected InputStream handleResponse(int responseCode, InputStream responseStream, InputStream errorStream) throws IOException {
		if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
			// The error body becomes both the exception message and its body field; a missing
			// error stream gives "".
			throw new RequestException(responseCode, errorStream == null ? "" : PMKitIO.readInput(errorStream));
		} else {
			return responseStream;
		}
	}

	/**
	 * Runs the listener on the request's worker thread.
	 */
	protected void sendResult(Object result, Exception e) {
		listener.onResult(result, e);
	}

	@Override
	public void run() {
		InputStream result = getFromCache();
		try {
			if (result == null) {
				result = getFromNetwork();
				if (isCacheble()) {
					// The network stream is fully copied to the cache file and then reopened from
					// disk, so the listener gets a file stream instead of the connection stream.
					cache.put(url, result);
					result = cache.get(url);
				} else {
					// Requests that can't be cached, such as a POST to the same URL, drop any
					// cached copy so a later GET fetches fresh data.
					cache.invalidate(url);
				}
			}
			if (parser == null) {
				sendResult(result, null);
			} else {
				// The whole body is read into one string before parsing.
				sendResult(parser.parse(PMKitIO.readInput(result)), null);
			}

		} catch (IOException e) {
			sendResult(null, e);
		}
	}
	
	@Override
	public int compareTo(PMKitRequest another) {
		// PriorityBlockingQueue takes the smallest element first, so this reversed order runs
		// higher priorities first: with a at 5 and b at 9, a.compareTo(b) is 4, which puts b
		// ahead.
		return another.priority - this.priority;
	}	
	
	public static void get(URL url, PMKitParser parser, Listener listener) {
		PMKitRequest request = new PMKitRequest(5, PMKitRequest.GET, url, null, parser, listener);
		PMKitRequestManager.getInstance().enqueue(request);
	}
	
	public static void get(String url, PMKitParser parser, Listener listener) throws MalformedURLException {
		get(new URL(url), parser, listener);
	}
	
	public static void post(URL url, Map<String, String> data, PMKitParser parser, Listener listener) {
		List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		// Pairs keep the map's iteration order.
		for (Map.Entry<String, String> entry : data.entrySet()) {
			pairs.add(Pair.create(entry.getKey(), entry.getValue()));
		}
		post(url, pairs, parser, listener);
	}
	
	/**
	 * Sends the pairs form-encoded in UTF-8.
	 */
	public static void post(URL url, List<Pair<String, String>> data, PMKitParser parser, Listener listener) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Pair<String, String> pair : data) {
			pairs.add(new BasicNameValuePair(pair.first, pair.second));
		}
		post(url, URLEncodedUtils.format(pairs, "UTF-8"), parser, listener);
	}
	
	/**
	 * Sends the bitmap as a JPEG at quality 100.
	 */
	public static void post(URL url, Bitmap bitmap, PMKitParser parser, Listener listener) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		post(url, new ByteArrayInputStream(out.toByteArray()), parser, listener);
	}
	
	public static void post(URL url, String data, PMKitParser parser, Listener listener) {
		// getBytes uses the platform default charset.
		InputStream inputStream = new ByteArrayInputStream(data.getBytes());
		post(url, inputStream, parser, listener);
	}
	
	public static void post(URL url, InputStream inputStream, PMKitParser parser, Listener listener) {
		PMKitRequest request = new PMKitRequest(5, PMKitRequest.POST, url, inputStream, parser, listener);
		PMKitRequestManager.getInstance().enqueue(request);
	}

}
