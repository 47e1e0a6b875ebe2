/*
 * Wraps one Google Analytics tracker in a process-wide singleton, which the first getInstance
 * builds with the tracking ID chosen by RO.getGATrackingID. The view methods fill a formatted
 * resource string with their arguments and send it as a screen view through sendView, skipping the
 * send when a required argument is null. The event methods send a category, and optionally an
 * action, label and value, through sendEvent.
 */
package nl.dordator.ro.base;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;

public class ROAnalytics {
	public static final String TAG = "ROAnalytics";

	private static ROAnalytics instance;
	/**
	 * Tracker and context are static and shared by every caller of the single instance.
	 */
	private static Tracker mGaTracker;
	private static Context mContext;
	
	/**
	 * Synchronized, so two threads cannot build two trackers. The first caller's context fixes the
	 * tracking ID.
	 */
	public static synchronized ROAnalytics getInstance(Context context) {
		PMKit.log(TAG, "getInstance()");
		
		if (instance == null) {
			instance = new ROAnalytics(context);
		}
		
		return instance;
	}
	
	private ROAnalytics(Context context) {
		PMKit.log(TAG, "ROAnalytics()");
		
		// Held for the process's life: the application, not the screen that came first.
		mContext = context.getApplicationContext();
		String trackingId = RO.getGATrackingID(context);
		PMKit.log(TAG, "trackingId: " + trackingId);
		
		mGaTracker = GoogleAnalytics.getInstance(context).getTracker(trackingId);
		
	}
	
	public void sectionView(String name) {
		PMKit.log(TAG, "sectionView()");
		
		// Null, empty and the literal name "Item" send nothing.
		if (name != null && !name.equals("") && !name.equals("Item")) {
			sendView(mContext.getString(R.string.ga_section_view, name));
		}
	}
	
	public void articleView(String id, String title) {
		PMKit.log(TAG, "articleView()");
		
		if (id != null && title != null) {
			sendView(mContext.getString(R.string.ga_article_detail_view, id, title));
		}
	}
	
	// Mijn Regio variant, also includes the broadcaster.
	public void articleView(String omroep, String id, String title) {
		PMKit.log(TAG, "articleView()");
		
		if (id != null && title != null) {
			// The broadcaster goes in as the third format argument, after id and title, and it is
			// not null-checked.
			sendView(mContext.getString(R.string.ga_mr_article_detail_view, id, title, omroep));
		}
	}
	
	public void articleVideoView(String articleTitle, String videoTitle) {
		PMKit.log(TAG, "articleVideoView()");
		
		if (articleTitle != null && videoTitle != null) {
			sendView(mContext.getString(R.string.ga_article_video_view, articleTitle, videoTitle));
		}
	}
	
	public void articleAudioView(String articleTitle, String audioTitle) {
		PMKit.log(TAG, "articleAudioView()");
		
		if (articleTitle != null && audioTitle != null) {
			sendView(mContext.getString(R.string.ga_article_audio_view, articleTitle, audioTitle));
		}
	}
	
	public void gemistView(String title) {
		PMKit.log(TAG, "gemistView()");
		
		if (title != null) {
			sendView(mContext.getString(R.string.ga_gemist_program_view, title));
		}
	}
	
	public void gemistVideoView(String programTitle, String videoTitle, String date) {
		PMKit.log(TAG, "gemistVideoView()");
		
		if (programTitle != null && videoTitle != null && date != null) {
			sendView(mContext.getString(R.string.ga_gemist_episode_view, programTitle, videoTitle,date));
		}
	}
	
	public void slideshowView(String articleId, String articleTitle) {
		PMKit.log(TAG, "slideshowView()");
		
		if (articleId != null && articleTitle != null) {
			sendView(mContext.getString(R.string.ga_slideshow_view, articleId, articleTitle));
		}
	}
	
	public void mediaItemView(String sectionName, String channelName) {
		PMKit.log(TAG, "mediaItemView()");
		
		// Without a channel this falls back to sectionView and its filters. With a channel,
		// sectionName is formatted as is, even when null.
		if (channelName != null) {
			sendView(mContext.getString(R.string.ga_media_item_view, sectionName, channelName));
		} else {
			sectionView(sectionName);
		}
	}

	private void sendView(String view) {
		PMKit.log(TAG, "sendView()");
		
		if(view != null) {
			PMKit.log(TAG, "view: " + view);
			mGaTracker.sendView(view);
		}
	}
	
	public void bannerEvent() {
		PMKit.log(TAG, "bannerEvent()");
		sendEvent(mContext.getString(R.string.ga_banner));
	}
	
	public void menuBannerEvent() {
		PMKit.log(TAG, "menuBannerEvent()");
		sendEvent(mContext.getString(R.string.ga_menu_banner));
	}
	
	public void radioPlayEvent() {
		PMKit.log(TAG, "radioPlayEvent()");
		sendEvent(mContext.getString(R.string.ga_radio_play));
	}
	
	public void mijnRegioArticleEvent(String omroep, String id, String title) {
		PMKit.log(TAG, "mijnRegioArticleEvent()");
		// Example: id "12" and title "Storm" give the label "12_Storm", with the broadcaster as
		// action and a value of 1.
		sendEvent("Artikel_RegionaleOmroep", omroep, id + "_" + title, 1);
	}
	
	/**
	 * Category-only events send an empty action and label and a value of 0.
	 */
	private void sendEvent(String category) {
		sendEvent(category, "", "", 0);
	}

	private void sendEvent(String category, String action, String label, long value) {
		PMKit.log(TAG, "sendEvent()");
		PMKit.log(TAG, "event: " + category + "|" + action + "|" + label + "|" + value);
		mGaTracker.sendEvent(category, action, label, value);
	}
}
