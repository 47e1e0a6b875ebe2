/*
 * Defines a POST request whose body is a bitmap compressed with a settable format and quality,
 * sent with the matching image content type, reusing ROHelper's parsing and delivery of the
 * response.
 */
package nl.dordator.ro.base;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.android.volley.AuthFailureError;

import java.io.ByteArrayOutputStream;

import nl.dordator.pmkit.PMKitParser;

public class ROImageUploadHelper extends ROHelper {

	public final static String TAG = "ROImageUploadHelper";
		
	public void post(Bitmap bitmap, String link, OnHelperResultListener listener) {
		
	}
	
	protected static class ROImageUploadRequest extends HelperRequest {

		public final static String TAG = "ROImageUploadRequest";
		
		/**
		 * Both fields are public and read only when Volley asks for the body, so changes made
		 * before sending take effect.
		 */
		public CompressFormat mCompressFormat = CompressFormat.JPEG;
		public int quality = 80;
		
		private Bitmap mBitmap;
		
		public ROImageUploadRequest(String url, Bitmap bitmap, OnHelperResultListener listener, PMKitParser parser) {
			super(Method.POST, url, listener, parser);
			
			mBitmap = bitmap;
		}
		
		 @Override
	     public byte[] getBody() throws AuthFailureError {
	        
	        // The raw pixel byte count only sets the starting capacity of the buffer.
	        ByteArrayOutputStream bos = new ByteArrayOutputStream(mBitmap.getByteCount());
	        mBitmap.compress(mCompressFormat, quality, bos);
	        
	        byte[] data = bos.toByteArray();
	        bos = null;
	        
	        return data;
	    }
		 
		 @Override
		public String getBodyContentType() {
			 
			// JPEG gives "image/jpeg" and PNG gives "image/png".
			return String.format("image/%s", mCompressFormat.toString().toLowerCase());
		}
	}
}
