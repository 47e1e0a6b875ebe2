package nl.dordator.pmkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 
 * PMKitConnection.java
 *
 * This class runs a 'runnable' HTTP Connection, a GET or POST call to a server.
 *  
 * 
 */
public class PMKitConnection implements Runnable {
	public static final String TAG = "PMKitConnection";
	
	protected static final String GET = "GET";
	protected static final String POST = "POST";
	protected static final String BITMAP = "BITMAP";
	
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	
	public String encoding = "UTF-8";
	
	protected Handler handler;
	protected PMKitParser parser;
	
	protected String method;
	protected String url;
	
	protected String params;
	protected List<NameValuePair> nameValuePairs;
	
	/**
	 * Initialise a PMKitConnection with a handler.
	 * 
	 * @param handler the handler to handle HTTP calls.
	 */
	public PMKitConnection(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Initialise a PMKitConnection.
	 * 
	 * @param handler the handler to handle HTTP calls.
	 * @param parser the parser to parse the HTTP response.
	 */
	public PMKitConnection(Handler handler, PMKitParser parser) {
		this.handler = handler;
		this.parser = parser;
	}
	
	/**
	 * Initialise a PMKitConnection.
	 */
	public PMKitConnection() {
		// new Handler() binds to the calling thread's Looper, so this constructor must run on a
		// thread that has one. All messages are then handled on that thread.
		this(new Handler());
	}
	
    /**
     * DID_START is always sent first, then either DID_SUCCEED carrying a Bitmap, parsed object or
     * raw String, or DID_ERROR carrying the exception. If no request method was set, method is
     * null and the NullPointerException is reported as DID_ERROR.
     */
    public void run() {
    	handler.sendMessage(Message.obtain(handler, DID_START));
        try {
        	if(method.equals(BITMAP)) {
        		handler.sendMessage(Message.obtain(handler, DID_SUCCEED, getBitmap()));
        	} else {
	    		if(parser!=null) {
	    			handler.sendMessage(Message.obtain(handler, DID_SUCCEED, parser.parse(getResponse())));
	    		} else {
	    			handler.sendMessage(Message.obtain(handler, DID_SUCCEED, getResponse()));
	    		}
        	}
        }
        catch (Exception e) {
        	handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
        }
		// This runs after success and after a caught exception alike.
		PMKitConnectionManager.getInstance().didComplete(this);
    }

    /**
	 * Create a connection, initialise the given request method.
	 * 
	 * @param method The request method, POST, GET or BITMAP.
	 * @param url The url to send the request to.
	 * @param nameValuePairs The parameters for the request method.
	 */
	protected void create(String method, String url, List<NameValuePair> nameValuePairs) {
		this.method = method;
		this.url = url;
		this.nameValuePairs = nameValuePairs;
	}
	
	/**
	 * Set a GET request method with the given url.
	 * 
	 * @param url The url to send the request to.
	 */
	public void get(String url) {
		create(GET, url, null);
	}
	
	/**
	 * Set a GET request method with the given url and parameters.
	 * 
	 * @param url The url to send the request to.
	 * @param nameValuePairs The parameters for the request method.
	 */
	public void get(String url, List<NameValuePair> nameValuePairs) {
		create(GET, url, nameValuePairs);
	}
	
	/**
	 * Set a POST request method with the given url.
	 * 
	 * @param url The url to send the request to.
	 */
	public void post(String url) {
		create(POST, url, null);
	}
	
	/**
	 * Set a POST request method with the given url and parameters.
	 * 
	 * @param url The url to send the request to.
	 * @param nameValuePairs The parameters for the request method.
	 */
	public void post(String url, List<NameValuePair> nameValuePairs) {
		create(POST, url, nameValuePairs);
	}
	
	/**
	 * Set a BITMAP request method with the given url.
	 * 
	 * @param url The url to send the request to.
	 */
	public void bitmap(String url) {
		create(BITMAP, url, null);
	}
    
    /**
	 * Send the HTTP Connection to the server and retreive the response.
	 * 
	 * @return response The string contents of the HTTP response.
	 * 
	 * @throws IOException
	 * @throws OutOfMemoryError
	 */
	protected String getResponse() throws IOException, OutOfMemoryError {
		try {
			// The reflection only checks, for logging, whether the class exists; it does not
			// change the request.
			if(Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled")!=null) {
				PMKit.log(TAG, "HttpResponseCache installed");
			}
		} catch (NoSuchMethodException | ClassNotFoundException e) {
			PMKit.log(TAG, "HttpResponseCache not installed");
		}
		PMKit.log(TAG, "url: " + url);
		// GET parameters go in the query string.
		URL u = new URL(method.equals(GET) && nameValuePairs != null ? url + (url.indexOf('?') < 0 ? "?" : "&") + getParams() : url);
		HttpURLConnection.setFollowRedirects(true);
		HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
		urlConnection.setRequestMethod(method);
		// max-age=0 asks any cache on the path to revalidate with the server.
		urlConnection.addRequestProperty("Cache-Control", "max-age="+0);
		//Send POST data
		if(method.equals(POST)) {
			urlConnection.setDoOutput(true);
			String params = getParams();
			PMKit.log(TAG, "params: " + params);
			// Fixed-length mode needs the exact byte count of the body. Both this count and the
			// PrintWriter use the platform default charset.
			urlConnection.setFixedLengthStreamingMode(params.getBytes().length);
			urlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			//send the POST out
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			out.print(params);
			out.close();
		}
		//connect to the server
		PMKit.log(TAG, "Response: " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
		// getResponseCode above is always evaluated, even when logging is off, so the connection
		// is already open here. For error status codes getInputStream throws IOException.
		InputStream content = new BufferedInputStream(urlConnection.getInputStream());
		BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
		while((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
	
	/**
	 * Send the GET HTTP Connection and retreive the image from the response.
	 * 
	 * @return image The Bitmap image retreived from the response if there is any.
	 * 
	 * @throws IOException
	 * @throws OutOfMemoryError
	 */
	protected Bitmap getBitmap() throws IOException {
		try {
			if(Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled")!=null) {
				PMKit.log(TAG, "HttpResponseCache installed");
			}
		} catch (NoSuchMethodException | ClassNotFoundException e) {
			PMKit.log(TAG, "HttpResponseCache not installed");
		}
		URL u = new URL(url);
		HttpURLConnection.setFollowRedirects(true);
		HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
		urlConnection.setUseCaches(true);
		urlConnection.setRequestMethod("GET");
		urlConnection.addRequestProperty("Cache-Control", "max-age="+0);
		// A 203 Non-Authoritative Information response is rejected before any decoding.
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
			//A non-authoritative response is treated as an error
			throw new IOException();
		}
		//connect to the server
        return BitmapFactory.decodeStream(urlConnection.getInputStream());
	}
	
	/**
	 * @return params The encoded POST parameters.
	 */
	public String getParams() {
		// Built on the first call and reused on later calls.
		if(params==null) {
			createParamsString();
		}
		return params;
	}
	
	/**
	 * Creates an encoded POST parameters url string.
	 */
	private void createParamsString() {
		// Only values are URL-encoded, using encoding; names are appended as given. Example:
		// [("q","a b"),("n","1")] gives "q=a+b&n=1". A null list or an unsupported encoding gives
		// an empty string.
		try {
			StringBuffer sb = new StringBuffer();
			if(nameValuePairs != null) {
				for(int i=0; i<nameValuePairs.size(); i++) {
					if(i==0) {
						sb.append("");
					} else {
						sb.append("&");
					}
					NameValuePair pair = nameValuePairs.get(i);
					sb.append(pair.getName());
					sb.append("=");
					sb.append(URLEncoder.encode(pair.getValue(), encoding));
				}
			}
			params = sb.toString();
		} catch(UnsupportedEncodingException e) {
			params = "";
		}
	}
}
