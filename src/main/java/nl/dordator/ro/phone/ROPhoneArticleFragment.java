/*
 * Shows one article on the phone and sends its links and media elsewhere: article links open in
 * the web screen, and a tapped media item goes to an outside viewer. newInstance stores the data
 * key and index in the arguments under the activity's constants. Opening media first stops and
 * resets the host's radio service. It then picks the intent by the form of the URL, starts it, and
 * records an audio or video view in analytics.
 */
package nl.dordator.ro.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitRadioService;
import nl.dordator.pmkit.utils.PMKitYouTube;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.ROArticleFragment;
import nl.dordator.ro.models.Media;

public class ROPhoneArticleFragment extends ROArticleFragment {
	
	public static final String TAG = "ROPhoneArticleFragment";
	
	public static ROPhoneArticleFragment newInstance(String key, int index) {

		PMKit.log(TAG, "newInstance()");
		
	    ROPhoneArticleFragment fragment = new ROPhoneArticleFragment();
		
	    // Supply index input as an argument.
	    Bundle args = new Bundle();
	    args.putString(ROPhoneArticleFragmentActivity.KEY, key);
	    args.putInt(ROPhoneArticleFragmentActivity.INDEX, index);
	    fragment.setArguments(args);

	    return fragment;
	
	}

	@Override
	protected void onMediaItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The list's adapter holds Media objects, so the tapped row is cast straight to one.
		Media media = (Media) parent.getItemAtPosition(position);
		
		openMediaActivity(media);
	
	}
	
	@Override
	protected boolean handleUrl(String url) {
		
		// Every URL goes to the web screen, and returning true reports it as handled.
		Intent intent = new Intent(getActivity(), ROPhoneWebFragmentActivity.class);
		intent.putExtra("url", url);
	    startActivity(intent);
		
		return true;
		
	}
	
	private void openMediaActivity(Media media) {
		
		// This intent is replaced in the YouTube branch and filled in the other branches.
		Intent intent = new Intent(Intent.ACTION_VIEW);
        
		String url = getMediaUrl(media);
		
		PMKit.log(TAG, "url: " + url);
		
		// An item without a link for the active network has nothing to open.
		if(url == null) {
			return;
		}
		
        // Stop the radio that could be playing.
		PMKitRadioService radioService = ((ROPhoneBaseFragmentActivity) getActivity()).getRadioService();
		
		// The cast above requires the host to be a ROPhoneBaseFragmentActivity. A null service
		// means there is no radio to stop.
		if(radioService != null) {
			radioService.stop();
			radioService.reset();
		}
		
		// A YouTube link opens by video id through the vnd.youtube scheme. If the id cannot be
		// taken from the URL, the plain URL is opened instead.
		if(url.contains("youtube.com")) {
			try {
				String videoId = PMKitYouTube.getVideoId(url);
				
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
			} catch(Exception e) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
		} else {
			if(url.startsWith("rtsp://")) {
				intent.setData(Uri.parse(url));
			} else {
				intent.setDataAndType(Uri.parse(url), "video/*");
			}
		}

        startActivity(intent);  
        
        trackMediaView(media);
		
	}
	
	protected void trackMediaView(Media media) {
		ROAnalytics analytics = ROAnalytics.getInstance(getActivity());
		
		// Audio counts as an audio view, and video and YouTube count as a video view. Any other
		// media type is not tracked.
		if(media.getType() == Media.TYPE_AUDIO) {
			analytics.articleAudioView(getArticle().getTitle(), media.getTitle());
		} else if(media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_YOUTUBE) {
			analytics.articleVideoView(getArticle().getTitle(), media.getTitle());
		}
	}
	
}
