/*
 * Bridges PMKitResponseCache to a listener: each request uses a new cache object that shares this
 * helper's Handler, and the Handler turns message codes 0, 2 and 1 into onStart, onResponse and
 * onError.
 */
package nl.dordator.pmkit.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class PMKitResponseHelper {

	public static final String TAG = "PMKitResponseHelper";

	protected Context context;

	protected OnPMKitResponseHelperListener listener;

	/**
	 * Created with new Handler(), so messages are handled on the thread that built this helper.
	 * The listener must be set before any request, since it is called without a null check.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				listener.onStart();
				break;
			case 2:
				listener.onResponse(message.obj);
				break;
			case 1:
				listener.onError((Exception) message.obj);
				break;
			default:
				break;
			}
		}

	};

	public PMKitResponseHelper(Context context) {
		this.context = context;
	}

	public void setOnPMKitResponseHelperListener(OnPMKitResponseHelperListener listener) {
		this.listener = listener;
	}

	public void getResponse(String url) {
		new PMKitResponseCache(context, handler).getResponse(url);
	}

	/**
	 * Uses the URL as cache key and the default cache time; the credentials apply only to this
	 * request's cache object.
	 */
	public void getResponse(String url, String username, String password) {
		PMKitResponseCache response = new PMKitResponseCache(context, handler);
		response.setCredentials(username, password);
		response.getResponse(url);
	}

	public static abstract class OnPMKitResponseHelperListener {

		public abstract void onStart();

		public abstract void onResponse(Object object);

		public abstract void onError(Exception e);

	}

}
