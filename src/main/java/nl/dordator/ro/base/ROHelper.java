/*
 * Sends GET requests through one Volley queue shared by all helpers, turns each response body into
 * an object with the helper's parser and hands it to its listener. initialize must run before
 * executeTask; until then the queue is null and requests are only logged and dropped. Each
 * HelperRequest captures the listener and parser set when it is queued, so later changes affect
 * only later requests. Parse failures and network errors both end up in onHelperException.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitParser;

public class ROHelper {
	
	private static RequestQueue sRequestQueue;
	private static Context sContext;
	
	public static final String TAG = "ROHelper";

	protected PMKitParser parser;

	protected OnHelperResultListener listener;
	
	public static void initialize(Context context) {

		// The queue is made only once, but the stored application context is replaced on every
		// call.
		if(sRequestQueue == null)			
			sRequestQueue = Volley.newRequestQueue(context);
		sContext = context.getApplicationContext();
		
	}
	
	public static RequestQueue getRequestQueue() {
		return sRequestQueue;
	}

	/**
	 * The application context given to initialize, for helpers made without one.
	 */
	protected static Context getContext() {
		return sContext;
	}
	
	public void setOnHelperResultListener(OnHelperResultListener listener) {
		this.listener = listener;
	}
	
	public void setParser(PMKitParser parser) {
		this.parser = parser;
	}
		
	/**
	 * params[0] must be the URL string; further params are ignored. The URL needs a host, so a
	 * relative path like "/feed" is rejected like null, and a null queue is rejected too, each
	 * only logged.
	 */
	protected void executeTask(Object... params) {
		
		String url = (String) params[0];
		
		RequestQueue requestQueue = ROHelper.getRequestQueue();
		
		if(url != null && Uri.parse(url) != null && Uri.parse(url).getHost() != null && requestQueue != null)
			getRequestQueue().add(new HelperRequest(url, listener, parser));
		else
			PMKit.log(TAG, "URL is " + (url == null ? "null" : " not parseable: " + url));
	}
	
	protected static class HelperRequest extends Request<Object> {

		private PMKitParser mParser;
		private OnHelperResultListener mListener;
	
		public HelperRequest(int method, String url, OnHelperResultListener listener, PMKitParser parser) {
			
			// The result listener doubles as Volley's error listener, which is how network errors
			// reach onHelperException.
			super(method, url, listener);
			mListener = listener;
			mParser = parser;
		}
		
		public HelperRequest(String url, OnHelperResultListener listener, PMKitParser parser) {
			
			super(Method.GET, url, listener);	
			mListener = listener;
			mParser = parser;
		}
		
		@Override
		protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		    try {
				
		        // The body is always decoded as UTF-8, whatever charset the headers name.
		        String data = new String(response.data, "UTF-8");
		        
		        // check cache
		        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);

		        // parse data
		        return Response.success(mParser.parse(data), entry);
		        
		    } catch (Exception e) {
		        // Any exception while decoding or parsing becomes a Volley error and goes to
		        // onErrorResponse.
		        return Response.error(new VolleyError(e));
		    }
		}

		@Override
		protected void deliverResponse(Object response) {
			mListener.onHelperResult(response);
		}
	}
	
	/**
	 * 
	 * OnHelperResultListener is a special Error and Response Listener which is used in Helpers & othermore
	 * 
	 * 
	 */
	public static abstract class OnHelperResultListener implements Response.ErrorListener {
		
		/**
		 * New Response which does not have an error occuring
		 */
		public abstract void onHelperResult(Object object);
		/**
		 * New Error which occures from a caught Excpetion
		 */
		public abstract void onHelperException(Exception e);
		
		
		/**
		 * Every Volley error, from the network or from parsing, turns into one onHelperException
		 * call.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			
			onHelperException(error);
			
		}
		
	}
}
