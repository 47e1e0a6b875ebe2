/*
 * Shows an article in a tablet panel, adding font size, share and comments buttons, and an inline
 * media player. When the media list is set, the player is sized to the panel width at a 535 to 320
 * ratio and loaded with the first item. The media strip is hidden and then shown again after 500
 * ms. A tapped media item is either sent to the YouTube app or played in the panel, and the view
 * is then reported to analytics. Links and comment pages open as new ROTabletWebFragment panels
 * through ROTabletMainFragmentActivity. The fragment's pause, resume and configuration events are
 * passed on to the player when one exists.
 */
package nl.dordator.ro.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.utils.PMKitYouTube;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.ROArticleFragment;
import nl.dordator.ro.base.RODataHelper;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Media;
import nl.dordator.ro.widget.ROVideoPlayer;

public class ROTabletArticleFragment extends ROArticleFragment
{
    public final static String TAG = "ROTabletArticleFragment";

	/**
	 * Null until setVideoPlayer runs for a non-empty media list. The lifecycle methods check for
	 * null, but resizeVideo and the touch listener do not.
	 */
	private ROVideoPlayer mVideoPlayer;
	
	/**
	 * Together with defaultHeight this sets the player's aspect ratio. For example, a 600-pixel
	 * panel gives 600 * 320 / 535 = 358 pixels of height, since the integer division truncates.
	 */
	private int defaultWidth = 535;
	private int defaultHeight = 320;
    
	/////////////////////////////////////Lifecycle//////////////////////////////////////////////
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
	    PMKit.log(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		// Below API 14 the font size buttons get no listener and keep the visibility set in the
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		    setFontSizeButtons();
		
		setArticleButtons();
		
		// The host must be ROTabletMainFragmentActivity, or this cast fails.
		ROTabletMainFragmentActivity activity = (ROTabletMainFragmentActivity) getActivity();
		activity.setFragment(this);
	}
	
    public boolean resizeVideo()
    {
        return mVideoPlayer.resize();
    }
    
    public ROVideoPlayer getVideoPlayer()
    {
        return mVideoPlayer;
    }
    
    @Override
    public void onPause()
    {
        PMKit.log(TAG, "onPause()");
        
        // The player is paused before the fragment itself, and on resume below it is resumed
        // before the fragment.
        if (mVideoPlayer != null)
            mVideoPlayer.onPause();
        
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        PMKit.log(TAG, "onResume()");
        
        if (mVideoPlayer != null)
            mVideoPlayer.onResume();
        
        super.onResume();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        PMKit.log(TAG, "onConfigurationChanged()");
        
        if (mVideoPlayer != null)
            mVideoPlayer.onConfigurationChanged(newConfig);
        
        super.onConfigurationChanged(newConfig);
    }
	
    @Override
    protected void setMedia(View view, List<Media> mediaList)
    {
        super.setMedia(view, mediaList);
        PMKit.log(TAG, "setMedia()");
        
        // With an empty or null list no player is built, and showVideoPlayerFix never runs, so the
        // media strip hidden below stays hidden.
        if (mediaList != null && mediaList.size() > 0)
            setVideoPlayer(mediaList);
        
        // This strip is made visible again 500 ms later by showVideoPlayerFix.
        getView().findViewById(R.id.ArticlePanelMediaLinearLayout).setVisibility(View.GONE);
    }
    
    @Override
	protected void onMediaItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	PMKit.log(TAG, "onMediaItemClick()");
    	
        // The overlay is hidden even when there is no player to play the item.
        hideOverlayPlayButton();
        
        if (mVideoPlayer != null)
        {        
            Media media = (Media) parent.getItemAtPosition(position);
            NetworkInfo networkInfo = ((ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    
            String url = media.getLink(networkInfo);
            PMKit.log(TAG, "url: " + url);

            // An item without a link for the active network has nothing to play.
            if (url == null)
                return;
        	
            // YouTube links are not played in the panel. The app is opened with the video id, and
            // if extracting the id or starting the app throws any exception, the plain URL is
            // opened instead.
            if ( url.contains("youtube.com") ) 
            {
                try 
                {
                    String videoId = PMKitYouTube.getVideoId(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"+videoId));
                    startActivity(intent);
                } 
                catch (Exception e) 
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
            else
            {
                // First set the media item on the video player
                mVideoPlayer.setMediaItem(url, media.getType());
                // Then start the video
                mVideoPlayer.start();
            }
            
            // Tracking runs for both the YouTube path and the in-panel path.
            trackMediaView(media);
        }
    }
    
    @Override
    protected boolean handleUrl(String url)
    {
        PMKit.log(TAG, "handleUrl()");
        
        // Opens the URL in a new web panel. The method always returns true.
        ROTabletWebFragment fragment = ROTabletWebFragment.newInstance(url, ROTabletFragment.ID);
        ((ROTabletMainFragmentActivity) getActivity()).addFragment(fragment, 3, "");
        
        return true;
    }
 	
	/////////////////////////////////////Methods////////////////////////////////////////////////
    
    private void setVideoPlayer(List<Media> mediaList)
    {
        ViewGroup holder = (ViewGroup) getView().findViewById(R.id.ArticlePanelMediaVideoPlayerHolderLinearLayout);
        // The holder is shown first, and the player is inserted at index 0 so it comes before the
        // holder's other children.
        holder.setVisibility(View.VISIBLE);
        
        
        // The width comes from the panel, and the height follows the default ratio.
        int playerWidth = ROTabletFragmentContainerLayout.getPanelWidth(getActivity());
        int playerHeight = ((playerWidth * defaultHeight)/defaultWidth);
        mVideoPlayer = new ROVideoPlayer(getActivity(), playerWidth, playerHeight);
        holder.addView(mVideoPlayer, 0);
        
        setOverlayPlayButton();
        
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the first media item is loaded into the player up front.
        String url = mediaList.get(0).getLink(networkInfo);
        PMKit.log(TAG, "media url: " + url);
        // With no link for the active network, the player is shown but holds no item.
        if (url != null)
        {
            if (url.contains("youtube.com") == true) 
            {
                mVideoPlayer.enableLoadingIndicator(false);
            } 
            else 
            {
                // Audio hides the overlay play button.
                if (mediaList.get(0).getType() == Media.TYPE_AUDIO)
                    hideOverlayPlayButton();
            }
            
            mVideoPlayer.setMediaItem(url , mediaList.get(0).getType());
        }
        
        showVideoPlayerFix();
    }
 	
 	/**
 	 * Share and comments buttons are set up on every API level, unlike the font size buttons.
 	 */
 	private void setArticleButtons()
 	{
 	    PMKit.log(TAG, "setArticleButtons()");
        
        setShareButton(R.id.ArticleShareImageButton);
        setCommentsButton(R.id.ArticleCommentsImageButton);
 	}
    
    private void setFontSizeButtons()
    {
        PMKit.log(TAG, "setFontSizeButtons()");
        
        setFontSizeButton(R.id.ArticleFontSizeMinImageButton, -1);
        setFontSizeButton(R.id.ArticleFontSizePlusImageButton, 1);
    }
    
    private void setFontSizeButton(int id, final int value)
    {
        PMKit.log(TAG, "setFontSizeButton()");
        
        // The lookup is activity-wide, and a missing button is skipped.
        ImageButton button = (ImageButton) getActivity().findViewById(id);
        
        if (button != null)
        {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // updateFontSize runs before setFontSize, with -1 for the minus button and 1
                    // for the plus button.
                    updateFontSize(value);
                    setFontSize();
                }
            });
        }
    }
    
    private void setShareButton(int id)
    {
        PMKit.log(TAG, "setShareButton()");
        
        // The lookup is in the fragment's own view. The button is visible only when the article
        // has a content link, but its listener is set either way.
        ImageButton button = (ImageButton) getView().findViewById(id);
        
        String url = null;
        Article article = getArticle();
        if (article != null)
            url = article.getContentLink();
        
        if (url != null)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.GONE);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The article is read again at click time, not captured during setup.
                shareOther(getArticle());
            }
        });
    }
    
    private void setCommentsButton(int id)
    {
        PMKit.log(TAG, "setCommentsButton()");
        
        ImageButton button = (ImageButton) getView().findViewById(id);
        
        // A null article counts the same as having no comments link.
        String link = getArticle() != null ? getArticle().getCommentsLink() : null;
        
        if (link != null)
            button.setVisibility(View.VISIBLE);
        else
        	button.setVisibility(View.GONE);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
            	commentAction();
            }
        });
    }
    
    private void commentAction() 	
    {
        PMKit.log(TAG, "commentAction()");
        
    	Article article = getArticle();
    	
    	if (article != null)
    	{
    	    // The comments page opens as a web panel, the same way as any other link.
    	    handleUrl(article.getCommentsLink());
    	}
    }
    
    private void setOverlayPlayButton()
    {
        PMKit.log(TAG, "setOverlayPlayButton()");
        
        if (getActivity() != null)
        {
            ImageButton button = (ImageButton) getActivity().findViewById(R.id.ArticlePanelMediaPlayButton);
            button.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    hideOverlayPlayButton();
                    mVideoPlayer.start();
                    
                    // Returning false lets the button's own touch handling go on after playback
                    // starts.
                    return false;
                }
            });
        }
    }
    
    private void hideOverlayPlayButton()
    {
        PMKit.log(TAG, "hideOverlayPlayButton()");
        
        ImageButton button = (ImageButton) getActivity().findViewById(R.id.ArticlePanelMediaPlayButton);
        button.setVisibility(View.GONE);
    }
    
	public static ROTabletArticleFragment newInstance(Article article) 
	{
	    PMKit.log(TAG, "newInstance()");
	    
	    ROTabletArticleFragment fragment = new ROTabletArticleFragment();
	    
		// The article is stored in RODataHelper under a new key, and only that key goes into the
		// arguments.
		String key = RODataHelper.getKey();
		RODataHelper.getInstance().putArticle(key, article);
		
		Bundle args = new Bundle();
		args.putString("key", key);
		fragment.setArguments(args);
		
		return fragment;
	}
	
    private void showVideoPlayerFix()
    {
        // The Handler uses the looper of the thread that calls this method, and the task runs 500
        // ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                View view = getView();

                // Once the fragment's view is gone, the delayed task does nothing.
                if (view != null)
                    view.findViewById(R.id.ArticlePanelMediaLinearLayout).setVisibility(View.VISIBLE);
            }
        }, 500);
    }
    
    protected void trackMediaView(Media media)
    {
        ROAnalytics analytics = ROAnalytics.getInstance(getActivity());
        
        // Audio and video items are reported separately, with YouTube counted as video; any other
        // media type is not tracked. Both calls read the article title, so an article must be set.
        if (media.getType() == Media.TYPE_AUDIO)
            analytics.articleAudioView(getArticle().getTitle(), media.getTitle());
        else if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_YOUTUBE)
            analytics.articleVideoView(getArticle().getTitle(), media.getTitle());
    }
}
