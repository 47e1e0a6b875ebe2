package nl.dordator.pmkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * PMKitCacheConnection.java
 *
 * This class extends {@link PMKitConnection}. When creating a Bitmap, it
 * temporarily stores the image, returning the cached Bitmap when it
 * is requested again.
 *  
 * 
 */
public class PMKitCacheConnection extends PMKitConnection {
	public static final String TAG = "PMKitCacheConnection";
	
	protected Context context;
	
	/**
	 * Initialise a PMKitCacheConnection inside a Context.
	 * 
	 * @param context The Context to set.
	 */
	public PMKitCacheConnection(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Initialise a PMKitCacheConnection and inside a Context with a Handler.
	 * 
	 * @param context The Context to set.
	 * @param handler The Handler to handle HTTP calls.
	 */
	public PMKitCacheConnection(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}
	
	/**
	 * Initialise a PMKitCacheConnection inside a Context with a Handler and PMKitParser.
	 * 
	 * @param context The Context to set.
	 * @param handler The Handler to handle HTTP calls.
	 * @param parser The PMKitParser to parse the HTTP response.
	 */
	public PMKitCacheConnection(Context context, Handler handler, PMKitParser parser) {
		super(handler, parser);
		this.context = context;
	}
	
    /**
     * Messages go in the same order as in PMKitConnection.run(), and didComplete follows both
     * outcomes. This version also prints the stack trace when logging is on.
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
        	PMKit.printStackTrace(e);
        	handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
        }
		PMKitConnectionManager.getInstance().didComplete(this);
    }
    
    @Override
    protected Bitmap getBitmap() throws IOException {
    	Bitmap image = null;
    	try {
			PMKit.log(TAG, "getBitmap() " + url);
	    	//Check cache
	    	File file = new File(context.getCacheDir(), getUrlHash(url));
	    	// The file name is the url hash, so each url maps to one file in the app cache
	    	// directory.
	    	if(file.exists()) {
				PMKit.log(TAG, "Found " + url + " in the cache");
	    		//File was found in the cache
	    		FileInputStream stream = new FileInputStream(file);
	    		image = BitmapFactory.decodeStream(stream);
	    		stream.close();
	    	}
	    	//Get from server
	    	if(image==null) {
				// This is also reached when a cached file exists but does not decode, so the
				// download overwrites it.
				PMKit.log(TAG, "Not found " + url + " in the cache");
	    		image = super.getBitmap();
	    		if(image!=null) {
	    			storeBitmap(image);
	    		}
	    	}
    	} catch(OutOfMemoryError e) {
    		// Running out of memory yields a null Bitmap, which run() delivers as DID_SUCCEED.
    		image = null;
    	}
    	return image;
    }
    
    /**
     * Always re-encodes as JPEG at quality 100, whatever the source format, so transparency is not
     * kept. Write failures are only logged.
     */
    private void storeBitmap(Bitmap image) {
    	try {
			File file = new File(context.getCacheDir(), getUrlHash(url));
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
    	} catch(IOException e) {
    		PMKit.log(TAG, "Unable to store image to cache directory");
    		PMKit.printStackTrace(e);
    	}
    }

    /**
	 * Returns a hash of the url.
	 * 
	 * @return a hash of the url.
	 */
    protected String getUrlHash(String url) {
    	try {
			byte[] bytesOfMessage = url.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			byte[] thedigest = md.digest(bytesOfMessage);
			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<thedigest.length;i++) {
				// A byte below 0x10 gives a single hex digit, so the 64-byte SHA-512 digest
				// becomes a name of 64 to 128 characters.
				hexString.append(Integer.toHexString(0xFF & thedigest[i]));
			}
			url = hexString.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	// If the digest cannot be built, the url itself is returned and used as the name.
    	return url;
    }
}
