/*
 * Loads images from URLs into views on a three-thread pool, checking a shared PMKitURLCache before
 * the network. Each request becomes an Image task that waits 300 ms, fetches and optionally
 * resizes the bitmap, then posts a Display task to the UI thread of the view's Activity. Display
 * sets an ImageView's drawable, or a ViewGroup's background, with the requested gravity. The
 * listener is notified only in the ImageView case.
 */
package nl.dordator.pmkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PMKitImageHelper {
	
	public static final String TAG = "PMKitImageHelper";

	protected Context context;
	protected PMKitURLCache cache;
	private ExecutorService executorService;
	
	private OnHelperListener listener;
	
	/**
	 * As a non-static inner class, a listener can only be created through an existing helper
	 * instance.
	 */
	abstract public class OnHelperListener {
		protected abstract void onImageLoaded(View view);
	}
	
	public PMKitImageHelper(Context context) {
		this.context = context;
		// Installs the cache in the app's cache directory with 1000*60*60 = 3,600,000 as the
		// second argument. This runs on every construction.
		PMKitURLCache.install(context.getCacheDir().toString(), 1000L*60*60);
		cache = PMKitURLCache.getInstance();
		// At most three images load at once; further requests wait in the pool's queue.
		executorService = Executors.newFixedThreadPool(3);
	}
	
	/* loadImage(String url, View v) */
	public void loadImage(String url, View v) {
		loadImage(url, v, Gravity.FILL);
	}
	
	public void loadImage(String url, View v, int gravity) {
		queue(url, v, gravity);
	}
	/* loadImage(String url, int width, View v) */
	public void loadImage(String url, int width, View v) {
		loadImage(url, width, v, Gravity.NO_GRAVITY);
	}
	
	public void loadImage(String url, int width, View v, int gravity) {
		queue(url, width, v, gravity);
	}
	
	private void queue(String url, View v, int gravity) {
		executorService.submit(new Image(url, v, gravity));
	}
	
	private void queue(String url, int width, View v, int gravity) {
		executorService.submit(new Image(url, width, v, gravity));
	}
	
	public void setOnHelperListener(OnHelperListener listener) {
		this.listener = listener;
	}
	
	/**
	 * On a cache miss, the connection's stream is stored through cache.put and then read back from
	 * the cache, so decoding always reads from the cache. Any exception yields null.
	 */
	protected Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            InputStream in = cache.get(imageUrl);
            if (in == null) {
            	HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
	            urlConnection.setInstanceFollowRedirects(true);
                cache.put(imageUrl, urlConnection.getInputStream());
                in = cache.get(imageUrl);
            }
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
        	PMKit.printStackTrace(e);
        }
        return bitmap;
    }
	
	protected Bitmap resize(Bitmap bitmap, int width) {
		PMKit.log(TAG, "resize()");
		int origHeight = bitmap.getHeight();
		int origWidth = bitmap.getWidth();
		int newWidth = width;
		// Keeps the aspect ratio: a 400x300 bitmap resized to width 200 gets height 200*300/400 =
		// 150. Integer division truncates.
		int newHeight = newWidth*origHeight/origWidth;
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
	
	class Image implements Runnable {
		private String url;
		/**
		 * -1 means no resize; the constructor without a width leaves it at -1.
		 */
		private int width = -1;
		private View view;
		private int gravity;
		public Image(String url, int width, View v, int gravity) {
			this.url = url;
			this.width = width;
			this.view = v;
			this.gravity = gravity;
		}
		public Image(String url, View v, int gravity) {
			this.url = url;
			this.view = v;
			this.gravity = gravity;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			PMKit.log(TAG, url);
	        Bitmap bitmap = getBitmap(url);
	        if(width != -1 && bitmap != null) {
	        	bitmap = resize(bitmap, width);
	        }
			Display d = new Display(view, bitmap, gravity);
			// The view's context is cast to Activity, so a view from any other context throws
			// here.
			Activity act = (Activity)view.getContext();
			act.runOnUiThread(d);
		}
	}
	
	class Display implements Runnable {
		private Bitmap bitmap;
		private View view;
		private int gravity;
		public Display(View view, Bitmap bitmap, int gravity) {
			this.view = view;
			this.bitmap = bitmap;
			this.gravity = gravity;
		}
		@Override
		public void run() {
			// A null bitmap from a failed fetch leaves the view unchanged and skips the listener.
			if(bitmap!=null) {
				if (view instanceof ImageView) {
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
					drawable.setGravity(gravity);
					((ImageView) view).setImageDrawable(drawable);
					if(listener!=null) {
						listener.onImageLoaded(view);
					}
				} else if (view instanceof ViewGroup) {
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
					drawable.setGravity(gravity);
					((ViewGroup) view).setBackgroundDrawable(drawable);
				}
			}
		}
	}
}
