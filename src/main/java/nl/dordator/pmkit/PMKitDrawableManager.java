/*
 * Loads images from URLs as Drawables and keeps every result, null ones included, in a
 * synchronized map keyed by URL string for the life of the single instance. fetchDrawable works on
 * the calling thread. fetchDrawableOnThread runs it on a new thread and passes the result to a
 * Handler, which sets it on an ImageView. setContext must be called before a fallback resource can
 * be shown for a missing image.
 */
package nl.dordator.pmkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PMKitDrawableManager
{

    /**
     * Counts 203 retries across all fetches; see fetch.
     */
    private final AtomicInteger            mCount      = new AtomicInteger();
    private final Map<String, Drawable>    drawableMap;

    
    private PMKitDrawableManager() {
        drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
    }
    
    private static PMKitDrawableManager instance;
    public static PMKitDrawableManager getInstance() {
    	if(instance==null) {
    		instance = new PMKitDrawableManager();
    	}
    	return instance;
    }
    
    private Context context;
    public void setContext(Context context) {
    	this.context = context;
    }

    /**
     * A cached URL returns its stored value, which may be null, without a network call. Any caught
     * failure returns null and caches nothing, so the next call tries again.
     */
    public Drawable fetchDrawable(String urlString)
    {
        if (drawableMap.containsKey(urlString)) {
            return drawableMap.get(urlString);
        }

        try {
            InputStream is = fetch(urlString);
            Drawable drawable = Drawable.createFromStream(is, "src");

            drawableMap.put(urlString, drawable);
            return drawable;
        } catch (MalformedURLException e) {

        } catch (IOException e) {

        } catch (InterruptedException e) {
			
		} catch(OutOfMemoryError e) {
			
		}

        return null;
    }
    
    /**
     * When the URL is cached, the view is set at once, yet the thread still runs and sets the same
     * cached value again through the handler. Both paths fall back to noImageResourceId only when
     * a context is set, and both cap the view at 64 by 64.
     */
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView, final int noImageResourceId) {
        if (drawableMap.containsKey(urlString)) {
        	Drawable drawable = drawableMap.get(urlString);
    		if(context!=null && drawable==null) {
    			drawable = context.getResources().getDrawable(noImageResourceId);
    		}
    		if(drawable!=null) {
            	imageView.setImageDrawable(drawable);
            	imageView.setMaxWidth(64);
            	imageView.setMaxHeight(64);
    		}
        }

        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
            	Drawable drawable = (Drawable) message.obj;
        		if(context!=null && drawable==null) {
        			drawable = context.getResources().getDrawable(noImageResourceId);
        		}
        		if(drawable!=null) {
		            imageView.setImageDrawable(drawable);
	            	imageView.setMaxWidth(64);
	            	imageView.setMaxHeight(64);
        		}
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
            	Drawable drawable = fetchDrawable(urlString);
            	Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * Returns null for a null URL. The whole body is buffered into memory before its stream is
     * returned.
     */
    private InputStream fetch(String urlString) throws MalformedURLException, IOException, InterruptedException {
    	InputStream stream = null;
		if(urlString!=null) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE
					&& mCount.getAndIncrement()<3) {
				// mCount is shared by all fetches and never reset, so 203 responses get at most
				// three retries over the instance's lifetime, each after a 5 s wait.
				//Try again
		        Thread.sleep( 5000 );
	            stream = fetch(urlString);
			} else {
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(response.getEntity());
				stream = bufHttpEntity.getContent();
			}
		}
		return stream;
    }
}
