package nl.dordator.ro.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitImageHelper;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Image;
import nl.dordator.ro.models.Location;
import nl.dordator.ro.models.Media;
import nl.dordator.ro.phone.ROPhoneMapFragmentActivity;
import nl.dordator.ro.tablet.ROTabletMapFragmentActivity;
import nl.dordator.ro.widget.ROArticleRotatorView;

/**
 * Base class for article fragments. Contains base methods for article
 * functionality like layout and actions.
 * 
 */
abstract public class ROArticleFragment extends ROFragment {

	public static final String TAG = "ROArticleFragment";
	public static final String KEY = "key";
	public static final String FONT_SETTINGS = "font-settings";
	public static final String FONT_SIZE = "font-size";
	/**
	 * storeFontSize only accepts sizes from DEFAULT_FONT_SIZE to MAX_FONT_SIZE, so the stored size
	 * always stays within 16..26.
	 */
	public static final int MAX_FONT_SIZE = 26;
	public static final int DEFAULT_FONT_SIZE = 16;
	
	private boolean mIsVisibleToUser = false;
	private Article mArticle;
	private String mShareUrl;
	private PMKitImageHelper mImageHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PMKit.log(TAG, "onCreate()");

		if (mImageHelper == null)
			mImageHelper = new PMKitImageHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		PMKit.log(TAG, "onCreateView()");

		return inflater.inflate(R.layout.fragment_article, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		PMKit.log(TAG, "onActivityCreated()");

		// Fetch args
		String key = getArguments() != null ? getArguments().getString(KEY) : null;
		// Bundle.getInt gives 0 when "index" is absent, and -1 is used only when there are no
		// arguments at all. The index matters only when the stored object is a List.
		int index = getArguments() != null ? getArguments().getInt("index") : -1;

		// Set article
		setArticle(getView(), key, index);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Only the page the user sees posts a view here. A page that becomes visible later is
		// tracked from setUserVisibleHint(true).
		PMKit.log(TAG, "onResume()");
		
		// Check if fragment is visibile to the user
		if (mIsVisibleToUser) {			
			
			// Post a analytics view event
			trackView();
		}

		// The body paused with the screen runs again, unless its page is out of sight.
		if (getUserVisibleHint()) {
			resumeWebView();
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		PMKit.log(TAG, "onPause()");

		// Give WebView a chance to suspend any processing in JavaScript
		pauseWebView();

		super.onPause();
	}

	/**
	 * Pause the article WebView. {@link WebView#onPause()} was only added in
	 * API level 11.
	 */
	private void pauseWebView() {
		PMKit.log(TAG, "pauseWebView()");

		// NoSuchMethodError is caught because WebView.onPause() does not exist below API 11. There
		// the WebView simply keeps running.
		try {
			View view = getView();
			if (view != null) {
				WebView webView = (WebView) view.findViewById(R.id.ArticlePanelBodyWebView);
				if (webView != null) {
					webView.onPause();
				}
			}
		} catch (NoSuchMethodError ex) {
			PMKit.log(TAG, "WebView.onPause() available since API level 11");
		}
	}

	/**
	 * Resume the article WebView that {@link #pauseWebView()} paused.
	 */
	private void resumeWebView() {
		try {
			View view = getView();
			if (view != null) {
				WebView webView = (WebView) view.findViewById(R.id.ArticlePanelBodyWebView);
				if (webView != null) {
					webView.onResume();
				}
			}
		} catch (NoSuchMethodError ex) {
			PMKit.log(TAG, "WebView.onResume() available since API level 11");
		}
	}

	/**
	 * Make any necessary tasks that must be done when the view is visible to
	 * the user. Like printing log messages or setting font sizes.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// The hint can arrive before the view exists. setFontSize, pauseWebView and resumeWebView
		// return quietly when getView() is null, and trackView does nothing while mArticle is null.
		PMKit.log(TAG, "setUserVisibleHint()");

		// Set font size if this fragment is visible
		if (isVisibleToUser) {
			setFontSize();
			trackView();
			resumeWebView();
		}
		
		else {
			pauseWebView();
		}

		// Store parameter
		mIsVisibleToUser = isVisibleToUser;

		// Pass to super method
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Abstract method which needs to be overridden in the child class so account
	 * for different URL schemes like "mailto:"
	 * 
	 * @return boolean True if the link has been handled.
	 */
	abstract protected boolean handleUrl(String url);

	/**
	 * True if this fragment is visible to the user.
	 */
	public boolean isVisibleToUser() {

		PMKit.log(TAG, "isVisibleToUser()");

		return mIsVisibleToUser;
	}

	/**
	 * Set article to this fragment view.
	 */
	protected void setArticle(View view, String key, int index) {

		PMKit.log(TAG, "setArticle()");

		// Find article for given id
		Object object = RODataHelper.getInstance().get(key);
		// RODataHelper.get also removes the entry, so a key resolves only once. A second call with
		// the same key gets null and shows the empty view. For a List, the index must be in range
		// or get throws.
		if (object instanceof List<?>) {
			object = ((List<?>) object).get(index);
		}

		// Set article if object is of type Article
		if (object instanceof Article) {
			setArticle(view, (Article) object);
		}

		// Set empty view if object is not of type Article
		else {
			setEmptyArticleView();
		}
	}

	/**
	 * The article must not be null. The view must come from fragment_article, because every panel
	 * is looked up by its id.
	 */
	protected void setArticle(View view, Article article) {

		PMKit.log(TAG, "setArticle()");

		// Get the url so we can share the url.
		mShareUrl = article.getContentLink();

		// Store current article
		mArticle = article;

		// Set rotator view
		setArticleRotatorView(view, article.getImages());

		// Set title
		setTitle(view, article.getTitle());

		// Set body
		setBody(view, article.getTitle(), article.getText());

		// Set created and updated date
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.article_dateformat), new Locale("nl"));
		// Dates always use the Dutch locale, whatever the device language.
		setCreated(view, article.getCreated(dateFormat));
		setUpdated(view, article.getUpdated(dateFormat));

		// Set media
		setMedia(view, article.getMedia());

		// Set action for map button if location is not null
		PMKit.log(TAG, "Location in article: " + article.getLocation());
		// This looks the button up through getView(), not through the passed view, so the fragment
		// view must already exist.
		setMapButtonAction(article.getLocation());

		// Set source if app is mijnRegio
		if (RO.isMijnRegio(getActivity())) {
			setSource(view, article.getSource());
		}
	}

	public Article getArticle() {

		PMKit.log(TAG, "getArticle()");

		return mArticle;
	}

	/**
	 * The URL part comes from mShareUrl, set by the last setArticle call, not from the article
	 * passed in.
	 */
	public void shareOther(Article article) {

		PMKit.log(TAG, "shareOther()");

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		String tags = this.getString(R.string.twitter_tags);
		intent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + " " + mShareUrl + " " + tags);

		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * This method gets called if the view can't find an article which is needed
	 * to fill the view. Override this method to add some action.
	 */
	protected void setEmptyArticleView() {
		PMKit.log(TAG, "setEmptyArticleView()");
	}

	/**
	 * Add rotator view with provided Images.
	 */
	private void setArticleRotatorView(View view, List<Image> images) {
		
		// The rotator is added, not replaced, so a second call for the same view adds a second
		// rotator.
		PMKit.log(TAG, "setRotatorView()");

		// Set rotator if images is not empty
		if (images != null && images.size() > 0) {

			// Get Rotator ViewGroup form the article layout
			ViewGroup rotatorView = (ViewGroup) view.findViewById(R.id.ArticlePanelRotatorLinearLayout);

			// Add Rotator
			rotatorView.addView(new ROArticleRotatorView(getActivity(), images) {

				@Override
				public void onOpenRotatorItem(int position, Image item) {
					// Every item opens the same slideshow; position and item are not passed on.
					openFullscreenSlideshow();
				}

				@Override
				public void trackView() {
					ROArticleFragment.this.trackSlideshowView();
				}
			});
		}
	}

	/**
	 * Set title to the article view.
	 */
	protected void setTitle(View view, String title) {

		PMKit.log(TAG, "setTitle()");

		if (title != null) {

			TextView textView = (TextView) view.findViewById(R.id.ArticlePanelTitleTextView);
			// Html.fromHtml(...).toString() strips tags and decodes entities, leaving plain text
			// for the TextView.
			textView.setText(Html.fromHtml(title).toString());
		}
	}

	/**
	 * Set article body as html body view.
	 */
	protected void setBody(final View view, String title, String body) {

		PMKit.log(TAG, "setBody()");

		// With a null body the WebView is left unconfigured and the title is not rendered in it
		// either.
		if (body != null) {
			
			PMKit.log(TAG, "body: " + body);

			WebView webView = (WebView) view.findViewById(R.id.ArticlePanelBodyWebView);
			// The page below is loaded relative to R.string.base_url, so relative links and
			// resources resolve against it. The title is inserted as raw HTML inside the h3.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);

			// Load article
			webView.loadDataWithBaseURL(getString(R.string.base_url), "<h3 style='margin-right:40px;'>" + title + "</h3>" + body, "text/html", "UTF-8", null);

			// Handle different url loading like "mailto:" or open in webview
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets the WebView load the URL itself.
					return handleUrl(url);
				}

				@Override
				public void onPageFinished(WebView webView, String url) {
					// Here view is the fragment view captured by setBody, not the WebView
					// parameter. The progress bar is looked up in it.
					showLoadingIndicator(view, false);
					super.onPageFinished(webView, url);
				}

				@Override
				public void onPageStarted(WebView webView, String url, Bitmap favicon) {
					showLoadingIndicator(view, true);
					super.onPageStarted(webView, url, favicon);
				}

			});

			// Add chrome client for javascript alerts
			webView.setWebChromeClient(new WebChromeClient());

			// Set textsize
			setFontSize();
		}
	}

	private void setCreated(View view, String created) {
		
		PMKit.log(TAG, "setCreated()");

		if (created != null) {
			setDate(view, getString(R.string.article_panel_created) + " " + created, R.id.ArticlePanelCreatedTextView);
		}
	}

	private void setUpdated(View view, String updated) {
		PMKit.log(TAG, "setUpdated()");
		
		if (updated != null) {
			setDate(view, getString(R.string.article_panel_updated) + " " + updated, R.id.ArticlePanelUpdatedTextView);
		}
	}

	private void setDate(View view, String date, int resId) {

		PMKit.log(TAG, "setDate()");

		if (date != null && getActivity() != null) {

			TextView dateView = (TextView) view.findViewById(resId);
			dateView.setText(date);
			// The parent container is shown as well, so it appears as soon as either date is set.
			dateView.setVisibility(View.VISIBLE);
			((ViewGroup) dateView.getParent()).setVisibility(View.VISIBLE);
		}
	}

	private void setMapButtonAction(final Location location) {

		// Without a location the button is left as laid out. It is only made visible here.
		if (location != null) {

			// Get map button from layout
			ImageButton button = (ImageButton) getView().findViewById(R.id.ArticlePanelLocationImageButton);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Start map activity
					Intent overlayViewIntent;

					// Tablet devices use the tablet map activity
					if (RO.isTabletPlatform(getActivity())) {
						overlayViewIntent = new Intent(getActivity(), ROTabletMapFragmentActivity.class);
					}

					// All other devices use the phone map activity
					else {
						overlayViewIntent = new Intent(getActivity(), ROPhoneMapFragmentActivity.class);
					}

					// Put geolocation extras
					overlayViewIntent.putExtra("latitude", location.getLatitude());
					overlayViewIntent.putExtra("longitude", location.getLongitude());

					// Open map activity
					startActivity(overlayViewIntent);
				}
			});

			button.setVisibility(View.VISIBLE);
		}
	}

	protected void setMedia(View view, List<Media> media) {

		PMKit.log(TAG, "setMedia()");

		if (media != null && media.size() > 0) {

			// Set media container visible
			view.findViewById(R.id.ArticlePanelMediaLinearLayout).setVisibility(View.VISIBLE);

			ListView mediaListView = (ListView) view.findViewById(R.id.ArticlePanelMediaListView);

			// Dynamic set the listview height on the height of the items
			ViewGroup.LayoutParams params = mediaListView.getLayoutParams();
			// The height is fixed at 64 dp per item. For example, 3 items at density 2.0 give 3 ×
			// 64 × 2 = 384 px.
			params.height = (int) (64f * PMKit.getDensity(getActivity()) * media.size());
			mediaListView.setLayoutParams(params);

			// Set adapter
			mediaListView.setAdapter(new ROMediaAdapter(this.getActivity(), media));
			
			// Set listener
			mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onMediaItemClick(parent, view, position, id);
				}
				
			});
		}
	}
	
	abstract protected void onMediaItemClick(AdapterView<?> parent, View view, int position, long id);

	protected void setSource(View view, final Article.Source source) {

		if (source != null && getActivity() != null) {

			TextView sourceTextView = (TextView) view.findViewById(R.id.ArticlePanelSourceTextView);

			// Set diplayed title with underline span
			SpannableString content = new SpannableString(source.getTitle());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			sourceTextView.setText(content);

			// Get link for the source
			final String sourceLink = source.getLink(getActivity());

			// Add action for opening the source link
			if (sourceLink != null) {

				sourceTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// create intent
						Intent i = new Intent(Intent.ACTION_VIEW);
						// The source is only clickable when getLink returns non-null.
						i.setData(Uri.parse(sourceLink));
						startActivity(i);
					}
				});
			}

			// Set source textview visibility
			sourceTextView.setVisibility(View.VISIBLE);
			((ViewGroup) sourceTextView.getParent()).setVisibility(View.VISIBLE);
			
			// Set source LinearLayout visibility
			LinearLayout sourceTextViewContainer = (LinearLayout) view.findViewById(R.id.ArticlePanelSourceContainer);
			sourceTextViewContainer.setVisibility(View.VISIBLE);
			
			// Set source prefix textView visibility
			TextView articleSourcePrefixTextView = (TextView) view.findViewById(R.id.ArticlePanelSourcePrefixTextView);
			articleSourcePrefixTextView.setVisibility(View.VISIBLE);
		}
	}

	protected String getMediaUrl(Media media) {

		PMKit.log(TAG, "getMediaUrl()");

		// Check current network info
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network. media.getLink
		// receives that null as is.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// Get url from media
		String url = media.getLink(networkInfo);

		PMKit.log(TAG, "url: " + url);

		return url;
	}

	protected void showLoadingIndicator(View view, boolean showLoading) {

		PMKit.log(TAG, "showLoadingIndicator()");

		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ArticlePanelProgressBar);
		if (progressBar != null) {
			if (showLoading) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	protected void updateFontSize(int difference) {

		PMKit.log(TAG, "updateFontSize()");

		// This only stores the size. The WebView changes when setFontSize runs. Results outside
		// 16..26 are dropped, e.g. 25 + 2 = 27 leaves the size at 25.
		storeFontSize(getFontSize() + difference);
	}

	private int getFontSize() {

		PMKit.log(TAG, "getFontSize()");

		int fontSize = DEFAULT_FONT_SIZE;

		if (getActivity() != null) {
			SharedPreferences settings = getActivity().getSharedPreferences(FONT_SETTINGS, Context.MODE_PRIVATE);
			PMKit.log(TAG, "fontSize: " + settings.getInt(FONT_SIZE, DEFAULT_FONT_SIZE));
			// Falls back to 16 when nothing has been stored yet or there is no activity.
			fontSize = settings.getInt(FONT_SIZE, DEFAULT_FONT_SIZE);
		}

		return fontSize;
	}

	public void setFontSize() {

		PMKit.log(TAG, "setFontSize()");

		if (getView() != null) {

			// Find WebView
			WebView webView = (WebView) getView().findViewById(R.id.ArticlePanelBodyWebView);

			if (webView != null) {
				// Set font size
				webView.getSettings().setDefaultFontSize(getFontSize());
			}
		}
	}

	public void storeFontSize(int fontSize) {

		// Unlike getFontSize, this needs a non-null activity.
		if (fontSize >= DEFAULT_FONT_SIZE && fontSize <= MAX_FONT_SIZE) {

			SharedPreferences settings = getActivity().getSharedPreferences(FONT_SETTINGS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(FONT_SIZE, fontSize);
			// commit writes synchronously, so a following getFontSize sees the new value.
			editor.commit();
		}
	}

	protected void trackView() {
		
		PMKit.log(TAG, "trackView()");

		ROAnalytics instance = ROAnalytics.getInstance(getActivity());
		if (mArticle != null) {
			// On mijnRegio with a source title, two events carry that title. Otherwise only a
			// plain article view is sent.
			if (RO.isMijnRegio(getActivity()) && mArticle.getSource() != null && mArticle.getSource().getTitle() != null) {
				instance.articleView(mArticle.getSource().getTitle(), Integer.toString(mArticle.getId()), mArticle.getTitle());
				instance.mijnRegioArticleEvent(mArticle.getSource().getTitle(), Integer.toString(mArticle.getId()), mArticle.getTitle());
			} else {
				instance.articleView(Integer.toString(mArticle.getId()), mArticle.getTitle());
			}
		}
	}

	protected void trackSlideshowView() {
		
		PMKit.log(TAG, "trackView()");

		ROAnalytics instance = ROAnalytics.getInstance(getActivity());
		if (mArticle != null) {
			instance.slideshowView(Integer.toString(mArticle.getId()), mArticle.getTitle());
		}
	}
}
