package nl.dordator.ro.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;

/**
 * Singleton that loads bitmaps in background tasks, caching them in memory or as files in the
 * cache directory, and sets them on an ImageView.
 */
public class ROImageHelper {

	public final static String TAG = "ROImageHelper";
	
	/**
	 * Keyed by the original link, not the density-adjusted URL. Entries are never removed. The
	 * loading tasks run in parallel, so the map is synchronized.
	 */
	protected Map<String, Bitmap> mBitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private static ROImageHelper instance;
	
	protected Context mContext;
	
	protected ROImageHelper() {
		
	}
	
	/**
	 * Created lazily without synchronization, so call this from a single thread.
	 */
	public static ROImageHelper getInstance() {
		
		if(instance == null) {
			
			instance = new ROImageHelper();
		}
		
		return instance;
	}
	
	public void fetchImageOnThread(Context context, String link, Object object) {
		fetchImageOnThread(context, link, object, null, false);
	}
	
	public void fetchImageOnThread(Context context, String link, Object object, ScaleType scaleType) {
		fetchImageOnThread(context, link, object, scaleType, null, false);
	}
	
	public void fetchImageOnThread(Context context, String link, Object object, Drawable defaultImage) {
		fetchImageOnThread(context, link, object, defaultImage, false);
	}
	
	public void fetchImageOnThread(Context context, String link, Object object, boolean loadFromFileCache) {
		fetchImageOnThread(context, link, object, null, loadFromFileCache);
	}
	
	/**
	 * All shorter overloads end in the full method, with CENTER scaling, no default image and the
	 * memory cache unless given.
	 */
	public void fetchImageOnThread(Context context, String link, Object object, Drawable defaultImage, boolean loadFromFileCache) {
		fetchImageOnThread(context, link, object, ScaleType.CENTER, defaultImage, loadFromFileCache);
	}
	
	public void fetchImageOnThread(Context context, String link, Object object, ScaleType scaleType, Drawable defaultImage, boolean loadFromFileCache) {
		
		// Shared by every task and overwritten on each call. A running task uses whichever context
		// was set last.
		mContext = context;
		
		// From Honeycomb, plain execute() runs tasks one at a time. The thread pool lets several
		// images load in parallel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			// The argument order must match the indexes read in doInBackground: target, link,
			// scale type, file-cache flag, default image.
			new LoadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object, link, scaleType, loadFromFileCache, defaultImage);
		
		} else {
			
			new LoadImageTask().execute(object, link, scaleType, loadFromFileCache, defaultImage);
		}
		
	}
	
	/**
	 * MD5 of the URL bytes in the platform charset, hex-encoded. The 16 digest bytes give a
	 * 32-character name, and a byte 0x0a is written as "0a".
	 */
	private String getFileName(String urlString) {
		byte[] bytesOfMessage = null;
		
		try {
			bytesOfMessage = urlString.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			bytesOfMessage = md.digest(bytesOfMessage);
			
		} catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// hex-encode the digest so the same URL always maps to the same file name
		StringBuilder fileName = new StringBuilder();
		for(byte b : bytesOfMessage)
			fileName.append(String.format("%02x", b));
		
		return fileName.toString();
	}
	
	private String getImageUrl(String url) {
		
		return ROImageHelper.getImageUrl(mContext, url);
	}
	
	public static String getImageUrl(Context context, String url) {
		
		PMKit.log(TAG, url);
		PMKit.log(TAG, "dpi: " + PMKit.getDensityDPI(context));
		
		/*
		 * check for the densities that have scaled image variants
		 */
		if(PMKit.getDensityDPI(context) == DisplayMetrics.DENSITY_XXHIGH
				|| PMKit.getDensityDPI(context) == DisplayMetrics.DENSITY_XHIGH
				|| PMKit.getDensityDPI(context) == DisplayMetrics.DENSITY_HIGH
				|| PMKit.getDensityDPI(context) == DisplayMetrics.DENSITY_LOW) {
						
			int dot = url.lastIndexOf(".");
			
			String endUrl = url.substring(dot);
			
			float density = PMKit.getDensity(context);
			String densityString;
			
			if(density >= 2f)
				densityString = "2";
			else
				densityString = Float.toString(density);
			
			url = url.replace(endUrl, "@" + densityString + "x" + endUrl);
			
			
		}
		
		PMKit.log(TAG, url);
		
		return url;
	}
	
	/**
	 * Lookup order: the memory map (file cache off) or the cache file (file cache on), then a
	 * download. A MalformedURLException means the link is not a URL, so it is read as a drawable
	 * name. Any failure, including running out of memory, returns null.
	 */
	protected Bitmap fetchBitmap(String link, boolean loadFromFileCache) {
		/*
		 * set main bitmap
		 */
		Bitmap bitmap = null;
		
		try {
			
			/*
			 * fetch bitmap from memory when the file cache is not used.
			 */			
			if(!loadFromFileCache) {
				
				bitmap = fetchBitmapFromMemory(link);
			}
			
			/*
			 * fetch bitmap from CacheDir.
			 */
			if(loadFromFileCache) {
				
				if(false)
					throw new FileNotFoundException();
				
				bitmap = fetchBitmapFromCacheDir(link);			
			}
			
			/*
			 * fetch bitmap from download
			 */
			if(bitmap == null)
				bitmap = fetchBitmapFromUrl(link, loadFromFileCache);
			
		} catch(MalformedURLException e) {
			
			/*
			 * pick up right image id to fetch the right image
			 */
			bitmap = fetchBitmapFromDrawableResource(link);
			
		} catch(FileNotFoundException e) {
			PMKit.printStackTrace(e);
			
		} catch(OutOfMemoryError e) {
			
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * For example, "Logo.png" looks up the drawable named "logo". Any failure, such as an unknown
	 * name or a non-bitmap drawable, is logged and gives null.
	 */
	private Bitmap fetchBitmapFromDrawableResource(String url) {
		
		Bitmap bitmap = null;
		
		try {
			
			// fetch the right resource identifier
			int rId = RO.getDrawableResourceIdentifierByName(mContext, url.toLowerCase().replace(".png", ""), R.class.getPackage().getName());

			// get the drawable of the resource
			Drawable drawable = mContext.getResources().getDrawable(rId);
			
			// get the bitmap from this drawable
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			
		} catch (Exception e) {
			PMKit.printStackTrace(e);
		}
		
		return bitmap;
	}
	
	/**
	 * Uses the same hashed name that fetchBitmapFromUrl writes. Returns null when the file is
	 * missing or cannot be decoded.
	 */
	private Bitmap fetchBitmapFromCacheDir(String urlString) throws FileNotFoundException {
		
		try {
			
			// get the cache directory
			File cacheDirectory = mContext.getCacheDir();

			// create a File Object with the hashed file name string, in the cache directory
			File file = new File(cacheDirectory, getFileName(urlString));
			
			// check if the file exists
			if(file.exists()) {
				
				// create a FileInputStream to read the file
				FileInputStream fileInputStream = new FileInputStream(file);
				
				// create a bitmap from the stream
				Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
				
				return bitmap;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * With the file cache on, the image is rewritten as JPEG at quality 100 whatever its source
	 * format, and it is not put in the memory map. With the file cache off, it goes only into the
	 * memory map.
	 */
	private Bitmap fetchBitmapFromUrl(String urlString, boolean loadFromFileCache) throws MalformedURLException {
		
		try {
			
			// get the cache directory
			File cacheDirectory = mContext.getCacheDir();
			
			// create a File Object with the hashed file name string, in the cache directory
			File file = new File(cacheDirectory, getFileName(urlString));
			
			// The file name is hashed from the original link, but the download uses the
			// density-adjusted URL.
			URL url = new URL(getImageUrl(urlString));
			
			// open a new HTTP Connection
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			
			// check for correct response code and otherwise return null if this is not the case
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				// create an InputStream from the connection
				InputStream inputStream = connection.getInputStream();
				
				// create a bitmap from the InputStream
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				
				// if the bitmap is not null
				if(bitmap != null) {
					
					// check if we want to load the file into the local cache
					if(loadFromFileCache) {
						
						// create OutputStream
						OutputStream outputStream = new FileOutputStream(file);
						// compress Bitmap and write it to the FileOutputStream
						bitmap.compress(CompressFormat.JPEG, 100, outputStream);
						
						// flush & close output stream
						outputStream.flush();
						outputStream.close();
						
						return bitmap;
					
					}
					/*
					 * otherwise add bitmap to the bitmap map
					 */
					mBitmaps.put(urlString, bitmap);
					
					return bitmap;
					
				}
				
			}
			
		} catch (Exception e) {
			
			// throw MalformedURLException when an error occured in MalformedURLException
			if(e instanceof MalformedURLException) {
				
				// Rethrown so fetchBitmap can fall back to a drawable resource. Every other
				// failure, including a response other than 200, returns null.
				throw (MalformedURLException)e;
			}
			
			PMKit.printStackTrace(e);
		}
		
		
		return null;
		
	}
	
	private Bitmap fetchBitmapFromMemory(String urlString) {
		
		if(mBitmaps.containsKey(urlString)) {
			
			return mBitmaps.get(urlString);
		}
		
		return null;
	}
	
	/**
	 * Only ImageView targets are handled. A null bitmap with no default image leaves the view
	 * unchanged. The scale type is applied only to a loaded bitmap.
	 */
	protected void setBitmap(Object object, Bitmap bitmap, Drawable defaultImage, ScaleType scaleType) {
		
		if(object instanceof ImageView) {
			
			ImageView imageView = (ImageView) object;
			
			if(bitmap != null) {
			
				// set bitmap to the imageView
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(scaleType);
				
				PMKit.log(TAG, "scaleType: " + imageView.getScaleType());

			} else if (defaultImage != null) {
				
				imageView.setImageDrawable(defaultImage);
			}
			
		}
		
	}
	
	/**
	 * 
	 * Loads a bitmap in the background and sets it on the target object
	 * 
	 *
	 */
	protected class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

		ScaleType mScaleType;
		Object mObject = null;
		Drawable mDefaultImage = null;
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			
			mObject = params[0];
			String url = (String) params[1];
			mScaleType = (ScaleType) params[2];
			// params[3] must be a non-null Boolean, because unboxing a null throws.
			boolean loadFromFileCache = (Boolean) params[3];
			
			if(params[4] != null)
				mDefaultImage = (Drawable) params[4];
			
			
			return fetchBitmap(url, loadFromFileCache);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			
			super.onPostExecute(bitmap);
			
			setBitmap(mObject, bitmap, mDefaultImage, mScaleType);
		}
	}

	
}
