/*
 * Fills a news list that mixes Article and Banner rows. Article rows show audio, video and
 * slideshow indicators, a title that may be broken to fit beside them, an excerpt on tablets, and
 * a thumbnail fetched by a background task into an LRU memory cache. Banner rows host an ROBanner
 * web view sized to the screen or panel and loaded with the platform name and width.
 * onConfigurationChanged sets the excerpt flag and the character budget for titles, and the host
 * passes onPause and onDestroy on to the last banner bound.
 */
package nl.dordator.ro.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Banner;
import nl.dordator.ro.models.ListItem;
import nl.dordator.ro.tablet.ROTabletFragmentContainerLayout;
import nl.dordator.ro.tablet.StackScrollView;
import nl.dordator.ro.widget.ROBanner;

public class RONewsAdapter extends ArrayAdapter<ListItem> {
	
	public static final String TAG = RONewsAdapter.class.getSimpleName();
	
	private float mSmallestWidthDp;
	/**
	 * Turned off only for a smallest width of 600 dp in portrait.
	 */
	private boolean mShowExcerpt = true;
	
	/**
	 * Thumbnails keyed by image URL, sized in bytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * Only the most recently bound banner is kept, so the lifecycle calls reach just that one.
	 */
	private ROBanner mWebView;
	
	/**
	 * Estimated characters per title line, used to place the line break when indicators crowd the
	 * title.
	 */
	private int mChars;
	
	public RONewsAdapter(Context context, List<ListItem> objects) {
		super(context, 0, objects);
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // One eighth of the app's memory class in bytes: a class of 64 gives 1024*1024*64/8 =
        // 8388608 bytes, or 8 MB.
        int cacheSize = 1024 * 1024 * memoryClass / 8;
        
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            
        	@Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        
        // Runs once here so the excerpt flag and mChars are set before the first getView.
        onConfigurationChanged(context.getResources().getConfiguration());
	}

	
	public void onPause(){
		PMKit.log(TAG, "onPause()");
		if (mWebView != null) {
			try {
				mWebView.onPause();
			} catch (NoSuchMethodError e) {
				PMKit.log(TAG, "WebView.onPause() available since API level 11");
			}
		}
	}
	
	public void onDestroy(){
		PMKit.log(TAG, "onDestroy()");
		if(mWebView != null){
			mWebView.destroy();
		}
	}
	
	public void onConfigurationChanged (Configuration newConfig){
		
		DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
	    // Sizes are in dp; for example, 1200 by 1920 px at density 2 gives 600 by 960, so sw is
	    // 600.
	    float w = displaymetrics.widthPixels / displaymetrics.density;
	    float h = displaymetrics.heightPixels / displaymetrics.density;
	    float sw = w < h ? w : h;
	    mSmallestWidthDp = sw;
	    
	    
	    // The cast truncates, so a smallest width of 600.7 dp also counts as 600.
	    if((int)sw == 600 && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	mShowExcerpt = false;
	    }else{
	    	mShowExcerpt = true;
	    }
		
	    int screenWidth;
	    int desiredImageWidth;
	    
	    if(RO.isTabletPlatform(getContext())){
	    	screenWidth = StackScrollView.getPanelWidth(getContext());
	    	desiredImageWidth = getContext().getResources().getDimensionPixelSize(R.dimen.tablet_news_image_width);
			// On tablets the text width comes from the panel width, with a further 50 dp set aside
			// beside the image.
			desiredImageWidth += (int)(50 * displaymetrics.density);
	    }else{
	    	screenWidth = displaymetrics.widthPixels;
	    	desiredImageWidth = getContext().getResources().getDimensionPixelSize(R.dimen.phone_news_image_width);;
	    }
	    
	    int textViewWidth = screenWidth - desiredImageWidth;
	    
	    PMKit.log(TAG, "test textViewWidth: " + textViewWidth);
	    PMKit.log(TAG, "test imageWidth: " + desiredImageWidth);
	    PMKit.log(TAG, "test screenWidth: " + screenWidth);
	    
	    // Assumes about 8.5 dp per character: a 600 px text width at density 2 gives 600 / 17,
	    // truncated to 35.
	    mChars =  (int)(textViewWidth / (8.5f * displaymetrics.density));
	    
	    PMKit.log(TAG, "test mChars: " + mChars);
	     
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		
	    // Only the first bitmap stored under a key is kept; this is called from the worker thread.
	    if (getBitmapFromMemCache(key) == null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
	public void loadBitmap(ImageView imageView) {
	    // The key is the image URL that setArticleView put in the view's tag.
	    String key = (String) imageView.getTag();
	    if(key != null){
	    	final Bitmap bitmap = getBitmapFromMemCache(key);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				//TODO check cancel?
				imageView.setImageResource(R.drawable.list_no_image);
				BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				// From Honeycomb on, plain execute runs tasks one after another, so the thread
				// pool lets several thumbnails download at once.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
				}else{
					task.execute(key);
				}
			}
	    }else{
	    	imageView.setImageResource(R.drawable.list_no_image);
	    }
	}
	
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		
		private ImageView imageView;
		private String key;
		
		public BitmapWorkerTask(ImageView imageView) {
		   this.imageView = imageView;
		}
	
		@Override
		protected Bitmap doInBackground(String... params) {
			PMKit.log("BitmapWorkerTask", "doInBackground()");
			//TODO check if this one's the last we need
			key = params[0];
			//TODO simpler method for this (nicer code)
			Bitmap bitmap = getBitmap(key);
			// The placeholder returned on a failed fetch is non-null, so it is cached under the
			// URL as well.
			if((key != null) && (bitmap != null)) {
			    addBitmapToMemoryCache(key, bitmap);
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			//TODO might need some more checking here (if not cancelled)
			String tag = (String) imageView.getTag();
			// The view may have been recycled for another article in the meantime; only a matching
			// tag gets the bitmap, so a late result never overwrites a newer image.
			if(tag != null && tag.equals(key)){
				imageView.setImageBitmap(bitmap);
			}
			super.onPostExecute(bitmap);
		}
		
		/**
		 * Returns the decoded stream, or the placeholder decoded from resources when an exception
		 * or OutOfMemoryError ends the fetch.
		 */
		private Bitmap getBitmap(String urlString){
			
			PMKit.log("BitmapWorkerTask", "getBitmap()");
			HttpURLConnection con = null;
			try {
				URL url = new URL(urlString);
				con = (HttpURLConnection) url.openConnection();
				con.setInstanceFollowRedirects(true);
				InputStream is = con.getInputStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
				PMKit.printStackTrace(e);
			} finally {
				// The connection is let go whether the image came or not.
				if (con != null) {
					con.disconnect();
				}
			}
			// fall back to the placeholder image when loading failed
			return BitmapFactory.decodeResource(
					getContext().getResources(),
					R.drawable.list_no_image);
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PMKit.log(TAG, "getView()");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        ListItem item = getItem(position);
        if(item instanceof Article){
			// Row kinds are told apart by root class: a LinearLayout convertView is not reused for
			// an article, and a RelativeLayout one is not reused for a banner; items of other
			// types return convertView unchanged.
			if(v == null || v instanceof LinearLayout){
				if(RO.isPhonePlatform(getContext())){
					v = inflater.inflate(R.layout.ro_phone_news_item, null);
				}else{
					v = inflater.inflate(R.layout.ro_tablet_news_item, null);
				}
			}
	        setArticleView(v, (Article)item);
		}else if(item instanceof Banner){
			
			if(v == null || v instanceof RelativeLayout){
				
				v = inflater.inflate(R.layout.banner_list_item, null);
			}
			setBannerView(v, (Banner)item);
		}
		
		return v;
	}

	private void setBannerView(View view, Banner banner){
		
		// Rebinding replaces the reference that onPause and onDestroy act on.
		mWebView = (ROBanner) view.findViewById(R.id.BannerWebView);
		
		int width = RO.getSmallestScreenWidth(getContext());
		int actualPixelWidth = RO.getSmallestScreenWidthPixels(getContext());
		
		if(RO.isPhonePlatform(getContext())){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
				// Compound division truncates: a width of 480 at density 1.5 gives 320, and the
				// layout width becomes 320 as well.
				width /= PMKit.getDensity(getContext());
				actualPixelWidth = width;
			}
		}
		
		if(RO.isTabletPlatform(getContext())){
			// On tablets the panel width is used: 900 px at density 1.5 sends w=600, while the
			// view is laid out 900 px wide.
			width = (int)(ROTabletFragmentContainerLayout.getPanelWidth(getContext()) / PMKit.getDensity(getContext()));
			actualPixelWidth = ROTabletFragmentContainerLayout.getPanelWidth(getContext());
		}
		
		// The cast requires the banner's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
		lp.width = actualPixelWidth;
		mWebView.setLayoutParams(lp);
		
		mWebView.setOpenExternal(banner.isOpenExternal());
		mWebView.setOwnActivity(banner.getOwnActivity());
		
		// The query carries the platform name as p and the dp width as w.
		mWebView.loadUrl(	banner.getUrl(RO.getPlatform(getContext()))
							+	"?p="
							+	RO.getPlatformName(getContext())
							+	"&w="
							+	width);
	}
	
	private void setArticleView(View view, Article article){
		
		PMKit.log(TAG, "setArticleView()");
		
		// Each indicator's visibility is set both ways because recycled rows keep the last
		// article's state.
		int numImages = 0;
		
		if(article.hasAudio()){
			numImages++;
			view.findViewById(R.id.PanelNewsItemIndicatorAudioImageView).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.PanelNewsItemIndicatorAudioImageView).setVisibility(View.GONE);
		}
		if(article.hasVideo()){
			numImages++;
			view.findViewById(R.id.PanelNewsItemIndicatorVideoImageView).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.PanelNewsItemIndicatorVideoImageView).setVisibility(View.GONE);
		}
		if(article.hasSlideshow()){
			numImages++;
			view.findViewById(R.id.PanelNewsItemIndicatorSlideshowImageView).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.PanelNewsItemIndicatorSlideshowImageView).setVisibility(View.GONE);
		}
		
		TextView textTextView = (TextView) view.findViewById(R.id.PanelNewsItemTextTextView);
		String title = article.getTitle();
		
		// The title is broken only when two or more indicators show.
		if(numImages > 1){
			try{
				// Each indicator beyond the first costs three characters: mChars 35 with three
				// indicators leaves 29, and a 40-character title whose last space within its first
				// 29 characters is at index 24 gets a newline there.
				int chars = mChars - ((numImages-1) * 3);
				// A negative chars makes substring throw, and the catch leaves the title whole.
				if(title != null &&  title.length() > chars){
					// break the title at the last space that still fits beside the indicators
					String string  = title.substring(0, chars);
					int i = string.lastIndexOf(" ");
					StringBuilder sb = new StringBuilder(title);
					
					// A title with no space in range, or only one at index zero, stays on one
					// line.
					if(i > 0){
						sb.replace(i, i+1, "\n");
						title = sb.toString();
					}
					
				}
			}catch(StringIndexOutOfBoundsException e){
		}
		
		
			
		}
		
		if(RO.isTabletPlatform(getContext())){
			SpannableStringBuilder builder = new SpannableStringBuilder();
			if(title != null){
				builder.append(title);
			}
			int length = builder.length();
			// The spans cover only the title, because they are set before the excerpt is appended
			// and exclusive spans do not grow at their end.
			builder.setSpan(new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Medium), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if(mShowExcerpt){
				builder.append("\n");
				String excerpt = article.getExcerpt();
				if(excerpt != null){
					// Html.fromHtml turns the excerpt's markup into plain text.
					builder.append(Html.fromHtml(excerpt).toString());
				}
			}
			textTextView.setText(builder);
		}else{
			textTextView.setText(title);
		}
		
		String imageLink = article.getImageLink();
		ImageView imageView = (ImageView) view.findViewById(R.id.PanelNewsItemImageView);
		if(imageLink != null){
			// The tag must be set before loadBitmap, which reads the key from it, and the worker
			// checks the tag again when it finishes.
			imageView.setTag(imageLink);
			loadBitmap(imageView);
		}else{
			imageView.setImageResource(R.drawable.list_no_image);
		}
	}
}
