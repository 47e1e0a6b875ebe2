/*
 * Sends form-encoded POST requests to a fixed URI, returns the raw response body as a string, and
 * unwraps a JSON envelope whose "message", "status" and "data" keys are named in Response.
 * execute() shares cookies with other requests through the PMKitCookieStore singleton and
 * remembers the parameter list so getRequestUri can log a readable URL. getJSONData is a separate
 * step that callers run on the string returned by execute. A few static helpers produce SHA-512
 * hex digests and Unix timestamps in seconds.
 */
package nl.dordator.pmkit.apiold;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitCookieStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	private static final String TAG = "PMKit-ApiClient";

	public Context context;
	/**
	 * Target of every POST; request parameters travel in the form body, not in this string.
	 */
	protected String uri;
	/**
	 * Built by getRequestUri on its first call and reused on every later call.
	 */
	private String requestUri;
	private List<NameValuePair> nameValuePairs;

	/**
	 * Keys of the JSON envelope that getJSONData requires.
	 */
	protected static class Response {
		public static final String MESSAGE = "message";
		public static final String STATUS = "status";
		public static final String DATA = "data";
	}

	public ApiClient(Context context, String uri) {
		this.context = context;
		this.uri = uri;
	}

	public String execute() throws ApiException {
		return execute((List<NameValuePair>) null);
	}

	public String getRequestUri() {
		if (this.requestUri == null) {
			StringBuffer sb = new StringBuffer();

			sb.append(uri);

			if (nameValuePairs != null) {
				for (int i = 0; i < nameValuePairs.size(); i++) {
					if (i == 0) {
						sb.append("?");
					} else {
						sb.append("&");
					}

					NameValuePair nvp = nameValuePairs.get(i);
					sb.append(nvp.getName());
					sb.append("=");
					sb.append(nvp.getValue());
				}
			}

			this.requestUri = sb.toString();
		}

		return this.requestUri;
	}

	public String execute(final List<NameValuePair> nameValuePairs) throws ApiException {
		this.nameValuePairs = nameValuePairs;

		// Giving the shared store to the request context lets cookies set by earlier responses be
		// sent and new ones be kept for later requests.
		CookieStore cookieStore = PMKitCookieStore.getInstance().getCookieStore();

		HttpContext httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri);

		// With a null list the POST carries no body.
		if (nameValuePairs != null) {
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				throw new ApiException(e.getMessage());
			}
		}

		// Execute HTTP Post Request
		PMKit.log(TAG, "Request: " + this.getRequestUri());
		HttpResponse response;

		try {
			response = httpclient.execute(httppost, httpContext);
		} catch (IOException e) {
			throw new ApiException(e.getMessage());
		}

		PMKitCookieStore.getInstance().setCookieStore(cookieStore);

		PMKit.log(TAG, "Status: " + response.getStatusLine());

		int statusCode = response.getStatusLine().getStatusCode();

		HttpEntity entity = response.getEntity();

		try {
			InputStream is = entity.getContent();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			String line = new String();
			StringBuilder sb = new StringBuilder();

			// Lines are concatenated without separators, so line breaks in the body are dropped.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}

			PMKit.log(TAG, "Response: " + sb.toString());

			return sb.toString();

		} catch (IOException e) {

			throw new ApiException(e.getMessage());
		}
	}

	/**
	 * Throws InvalidResponseException when a key is missing or the status is not an integer, and
	 * returns null when "data" is an array or a primitive rather than an object.
	 */
	public JSONObject getJSONData(String response) throws JSONException, InvalidResponseException, ApiException {
		JSONObject responseObj = new JSONObject(response);

		if (responseObj != null) {
			String message = new String();

			if (!responseObj.has(Response.MESSAGE)) {
				throw new InvalidResponseException("Message not found");
			}

			message = responseObj.getString(Response.MESSAGE);

			int statusCode;

			if (!responseObj.has(Response.STATUS)) {
				throw new InvalidResponseException("Status not found");
			}

			try {
				// getString also converts a numeric JSON value, so both 200 and "200" parse.
				statusCode = Integer.parseInt(responseObj.getString(Response.STATUS));
			} catch (NumberFormatException e) {
				throw new InvalidResponseException("Invalid status code");
			}

			// Any other status is only logged; the data is still returned.
			if (statusCode != 200) {
				PMKit.log(TAG, Integer.toString(statusCode) + " " + message);
			}

			if (!responseObj.has(Response.DATA)) {
				throw new InvalidResponseException("Data not found");
			}

			Object data = responseObj.get(Response.DATA);

			if (data instanceof JSONObject) {

				PMKit.log(TAG, "Data: " + ((JSONObject)data).toString());

				return (JSONObject) data;
			}
		}

		return null;
	}

	/**
	 * Changes the given list in place and returns it; the first value for a name wins, e.g. adding
	 * ("id","2") to [("id","1")] leaves the list unchanged.
	 */
	protected List<NameValuePair> addParameter(List<NameValuePair> nameValuePairs, BasicNameValuePair parameter) {
		// Only add the parameter when no parameter with the same name exists yet
		boolean found = false;
		for (NameValuePair existing : nameValuePairs) {
			if (parameter.getName().equals(existing.getName())) {
				found = true;
				break;
			}
		}

		if (!found) {
			nameValuePairs.add(parameter);
		}

		return nameValuePairs;
	}

	/**
	 * Hashes the platform-default encoding of input; returns null if SHA-512 is unavailable.
	 */
	public static String getSHA512Hash(String input) {
		String ret = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");

			md.reset();
			ret = bytesToHexString(md.digest(input.getBytes()));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}

		return ret;
	}

	/**
	 * Pads each byte to two lowercase hex digits, e.g. 0x0A becomes "0a" and -1 becomes "ff", so a
	 * 64-byte SHA-512 digest yields 128 characters.
	 */
	protected static String bytesToHexString(byte[] b) {
		StringBuffer hexString = new StringBuffer();

		for (int i = 0; i < b.length; i++) {
			if (Integer.toHexString(0xFF & b[i]).length() == 1) {
				hexString.append("0").append(Integer.toHexString(0xFF & b[i]));
			} else {
				hexString.append(Integer.toHexString(0xFF & b[i]));
			}
		}

		return hexString.toString();
	}

	/**
	 * Seconds since the epoch, truncated, e.g. 1500 ms gives 1.
	 */
	public static Long getTimestamp() {
		Date date = new Date();
		return date.getTime() / 1000;
	}
}
