package nl.dordator.ro.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitRadioService;
import nl.dordator.pmkit.utils.PMKitYouTube;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Media;
import nl.dordator.ro.phone.ROPhoneBaseFragmentActivity;
import nl.dordator.ro.tablet.ROTabletMainFragmentActivity;
import nl.dordator.ro.tablet.StackScrollView;

/**
 * Video Player for Tablet & Non-Tablet devices.
 */
public class ROVideoPlayer extends RelativeLayout {

	public static final String TAG = "ROVideoPlayer";
	
	private VideoView mVideoView;
	
	private boolean mIsVideoItem = false;
	private boolean mIsFullScreen = false;
	private boolean mIsScrubbing = false;
	private int mCurrentPosition = 0;
	private ProgressBarTask mProgressBarTask;
	private View mControls;
	private String mUrl;
	private int mType;
	private int mWidth;
	private int mHeight;
	private ProgressBar mLoadingIndicator;
	private boolean mIsCompleted = false;
	private ImageButton mOverlay;
	private boolean mIsLiveStream = false;

	private float startX;
	private float startY;
	private boolean isTapped = false;

	private TextView timeIndicatorTextView;
	private int hours;
	private int minutes;
	private int seconds;

	
	public ROVideoPlayer(Context context) {
		this(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Constructor for calculating the layout size from code.
	 * 
	 * @param context
	 */
	public ROVideoPlayer(Context context, int width, int height) {
		super(context);
		
		// Every instance starts the radio service named in getServiceIntent.
		context.startService(getServiceIntent());
		
		mWidth = width;
		mHeight = height;

		LayoutInflater inflater	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Set relative layout parameters
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		setLayoutParams(params);
		
		View view = inflater.inflate(R.layout.videoplayer, this);
		setupVideoView(view);
		setupLoadingIndicator(view);
		setupControls(view);
		setupOverlay(view);
	}
	
	/**
	 * Resize the video player.
	 * 
	 * @return Boolean True if fullscreen.
	 */
	public boolean resize() {
		PMKit.log(TAG, "resize()");
		setVideoSize();
		return mIsFullScreen;
	}
	
	/**
	 * Check whether the video is playing.
	 * @return
	 */
	public boolean isPlaying() {
		return mVideoView != null ? mVideoView.isPlaying() : false;
	}
	
	/**
	 * Starts asynchronous redirect resolving & starting of the new url.
	 * 
	 * @param url Url to be resolved and started.
	 * @param type article type
	 */
	public void setMediaItem(String url, int type) {
		PMKit.log(TAG, "setMediaItem()");
		
		mUrl = url;
		mType = type;
		
		if(url != null) {
			PMKit.log(TAG, "url: " + url);
			// Runs on the thread pool so it does not wait behind other AsyncTasks on the serial
			// default.
			new ResolveRedirects(type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}

	}

	/**
	 * Setup the loading indicator.
	 */
	private void setupLoadingIndicator(View view) {
		mLoadingIndicator = (ProgressBar) view.findViewById(R.id.VideoLoadingIndicatorProgressBar);
	}
	
	/**
	 * Start the media item.
	 * 
	 * @param url Media url.
	 * @param type Media type.
	 */
	private void startMediaItem(String url, int type) {
		startMediaItem(url, type, 0);
	}
	
	/**
	 * Start the media item.
	 * 
	 * @param url Media url.
	 * @param type Media type.
	 */
	private void startMediaItem(String url, int type, int currentPosition) {
		PMKit.log(TAG, "startMediaItem()");
		PMKit.log(TAG, "url: " + url);

		// Save url data
		mUrl = url;
		mType = type;
		
		// Don't set videoplayer uri if it's a youtube item
		if(!url.contains("youtube.com")) {
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.seekTo(currentPosition); // TODO: Set seekbar value as well
			
			// Show loading indicator
			enableLoadingIndicator(true);
		}
		
		if(type == Media.TYPE_AUDIO) {
			// Set drawable behind control button
			mIsVideoItem = false;
			mOverlay.setBackgroundResource(R.drawable.bg_media_item_audio);
		} else {
			mIsVideoItem = true;
		}
	}
	
	/**
	 * Setup the video view.
	 */
	private void setupVideoView(View view) {
		mVideoView = (VideoView) view.findViewById(R.id.ArticlePanelVideoView);
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				enableLoadingIndicator(false);
				enableOverlayButton();
				// Clears the completed flag so a later resize resumes playback again.
				mIsCompleted = false;
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Force stopping of playback after completion.
				if(mVideoView != null) {
					mVideoView.stopPlayback();
					// Marks completion so setVideoSize does not restart playback, and stops the
					// progress polling.
					mIsCompleted = true;
					enableProgressBarTask(false);
					ImageButton play = (ImageButton) findViewById(R.id.VideoControlsPlayImageButton);
					play.setImageResource(R.drawable.btn_play);
				}
			}
		});	
	}
	
	/**
	 * Pause event from device
	 */
	public void onPause() {
		PMKit.log(TAG, "onPause()");
		if(mVideoView != null) {
			// The position is read before stop(), because onResume restarts from it.
			mCurrentPosition = mVideoView.getCurrentPosition();
		}
		stop();
	}
	
	/**
	 * Resume event from device.
	 */
	public void onResume() {
		PMKit.log(TAG, "onResume()");
		// mType starts at 0, so this only skips when a caller has set the type to -1.
		if(mUrl != null && mType != -1) {
			startMediaItem(mUrl, mType, mCurrentPosition);
		}
	}
	
	/**
	 * Toggle the video loading shape
	 * 
	 * @param enable
	 */
	public void enableLoadingIndicator(boolean enable) {
		if(mLoadingIndicator != null) {
			if(enable) {
				mLoadingIndicator.setVisibility(VISIBLE);
			} else {
				mLoadingIndicator.setVisibility(GONE);
			}
		}
	}
	
	/**
	 * Enable the overlay button
	 */
	private void enableOverlayButton() {
		if(mOverlay != null && mIsVideoItem && mVideoView != null && !mVideoView.isPlaying()) {
			mOverlay.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Setup the controls
	 */
	private void setupControls(View view) {
		// Controls relative layout
		mControls = view.findViewById(R.id.VideoControlsRelativeLayout);

		// Play button
		ImageButton play = (ImageButton) findViewById(R.id.VideoControlsPlayImageButton);
		play.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If click
				if(event.getAction() == MotionEvent.ACTION_DOWN && mVideoView != null) {
					// If playing, pause, else start
					if(mVideoView.isPlaying()) {
						pause();
					} else {
						start();
					}

					return true;
				}
				
				return false;
			}
		});

		// Full screen button
		ImageButton fullScreen = (ImageButton) view.findViewById(R.id.VideoControlsFullscreenImageButton);
		fullScreen.setVisibility(View.VISIBLE);
		fullScreen.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Toggle fullscreen
				Activity context = (Activity) getContext();
				// The article play button is hidden on any touch, before the action is checked.
				ImageButton button = (ImageButton) context.findViewById(R.id.ArticlePanelMediaPlayButton);
				if(button != null) {
					button.setVisibility(View.GONE);
				}
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					setVideoSize();
					return true;
				}
				
				return false;
			}
		});

		// Progressbar
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.VideoControlsProgressBar);
		progressBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On click
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Keeps a scrolling parent from taking over a horizontal drag. mIsScrubbing
					// also blocks toggleControls until ACTION_UP.
					progressBar.getParent().requestDisallowInterceptTouchEvent(true);
					mIsScrubbing = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Re-enable progressbar task.
					enableProgressBarTask(true);
					mIsScrubbing = false;
				}
				int maxW = progressBar.getWidth();
				float touchX = event.getX();
				// Touch x as a fraction of the bar width. For example, a touch at 100 on a 400 px
				// bar is 0.25; with a 200000 ms duration that seeks to 50000. Down, move and up
				// events all seek.
				float curPos = touchX / maxW;
				int newPos = (int) (mVideoView.getDuration() * curPos);
				progressBar.setProgress(newPos);
				mVideoView.seekTo(newPos);
				setTimeIndicator(newPos);
				return true;
			}
		});
	}
	
	/**
	 * Detect orientation change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PMKit.log(TAG, "onConfigurationChanged()");
		resetVideoSize();
	}
	
	/**
	 * Get whether we're in fullscreen mode at this moment.
	 * 
	 * @return Fullscreen
	 */
	public boolean isFullscreen() {
		return mIsFullScreen;
	}
	
	/**
	 * Reset the video size
	 */
	private void resetVideoSize() {
		PMKit.log(TAG, "resetVideoSize()");
		if(mIsFullScreen) {
			// Maximize
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			Point size = new Point();
			try {
				display.getSize(size);
			} catch (NoSuchMethodError e) {
				size.x = display.getWidth();
				size.y = display.getHeight();
			}
			int newWidth = size.x;
			PMKit.log(TAG, "screenWidth: " + newWidth);
			// Keeps the aspect ratio at screen width, e.g. 640x360 on a 1280 px wide screen gives
			// 1280x720.
			int newHeight = getHeight() * newWidth / getWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
			setLayoutParams(params);
		} else {
			int panelWidth = StackScrollView.getPanelWidth(getContext());
			PMKit.log(TAG, "panelWidth: " + panelWidth);
			int width = getWidth();
			int height = getHeight();
			
			// Same aspect-ratio scaling, but to the panel width reported by StackScrollView.
			int newHeight = (panelWidth * height) / width;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(panelWidth, newHeight);
			setLayoutParams(params);
		}
	}
	
	/**
	 * Set video player size
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setVideoSize() {
		PMKit.log(TAG, "setVideoSize()");
		
		int width;
		int height;
		
		// Get current video position for restoring
		int current = mVideoView.getCurrentPosition();
		
		ImageButton fullScreen = (ImageButton) findViewById(R.id.VideoControlsFullscreenImageButton);
	
		if(mIsFullScreen) {
			fullScreen.setImageResource(R.drawable.btn_fullscreen);
			
			if(mIsLiveStream) {
				// Prevent the video from playing
				mVideoView.stopPlayback();
			}
		} else {
			fullScreen.setImageResource(R.drawable.btn_close_fullscreen);
		}
		
		if(!mIsFullScreen) {
			// Fullscreen
			// Record the current video size
			mWidth = getWidth();
			mHeight = getHeight();
			
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			Point size = new Point();
			
			// getRealSize on Display is not available on all Android versions
			try {
				display.getRealSize(size);
			} catch (NoSuchMethodError e) {
				size.x = metrics.widthPixels;
				size.y = metrics.heightPixels;
			}
			
			int realheight = size.y;
			int realWidth = size.x;
			
		    // Estimates the status bar as real height minus usable height. When the two are equal,
		    // a fixed 48 px is used instead.
		    int statusbarheight = realheight - metrics.heightPixels;
		    if ( statusbarheight == 0 ) {
		        statusbarheight = 48;
		    }
			PMKit.log(TAG, "statusBarHeight: " + statusbarheight);
			
			setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
			
			// If portrait, calculate
			if(realWidth < realheight) {
				width = realWidth;
				height = realWidth * mHeight / mWidth;
			} else {
				width = realWidth;
				height = realheight - statusbarheight;
			}


		} else {
			// Set original video player size
			width = mWidth;
			height = mHeight;
			setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
		}
		
		mIsFullScreen = !mIsFullScreen;
		PMKit.log(TAG, "width: " + width + " height: " + height);
		/*
		 * Set the correct video view size, remove parents and re-add video player. 
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		setLayoutParams(params);
		ViewGroup root = (ViewGroup) getRootView();
		ViewGroup parent = (ViewGroup) getParent();
		
		// From here on mIsFullScreen holds the new state, so true means entering fullscreen. The
		// player is then moved into a new full-size dark holder added to the root view. On
		// leaving, that holder is removed and the player goes into the first container found,
		// tried in the order below. If none is found, the player stays detached.
		if(mIsFullScreen) {
			// Remove this view
			parent.removeView(this);
			
			// Create holder
			LinearLayout holder = new LinearLayout(getContext());
			holder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			holder.setGravity(Gravity.CENTER);
			holder.setBackgroundColor(Color.parseColor("#222222"));
			
			// Add videoplayer to holder
			holder.addView(this);
			
			root.addView(holder);
		} else {
			// This runs before re-parenting, so getWidth and getHeight are still the fullscreen
			// size. mIsFullScreen is already false, so the panel-width branch is taken.
			resetVideoSize();
			
			// Remove parent
			root.removeView((View) getParent());
			
			// Find correct video view
			
			// ---- Tablet Versions ----
			
			// Article
			ViewGroup container = (ViewGroup) root.findViewById(R.id.ArticlePanelMediaVideoPlayerHolderLinearLayout);
			
			if(container != null) {
				((ViewGroup) getParent()).removeAllViews();
				container.addView(this, 0);
			} else {
				// ---- Shared ----
				
				// Gemist Detail fragment
				container = (ViewGroup) root.findViewById(R.id.GemistDetailLinearLayout);
				if(container != null) {
					((ViewGroup) getParent()).removeAllViews();
					container.addView(this);
				} else {
					// Weerbericht fragment
					container = (ViewGroup) root.findViewById(R.id.MediaPlayerLayout);
					if(container != null) {
						((ViewGroup) getParent()).removeAllViews();
						container.addView(this);
					} else {
						// ---- Phone Versions ----
						
						// Gemist fragment
						container = (ViewGroup) root.findViewById(R.id.FragmentVideoPlayerContainer);
						if(container != null) {
							((ViewGroup) getParent()).removeAllViews();
							container.addView(this);
						}
					}
				}
			}
		}	
		
		// Resume if not completed
		if(!mIsCompleted) {
			// A live stream is stopped, not resumed, when leaving fullscreen; it was also stopped
			// further up. Entering fullscreen always seeks and restarts unless playback had
			// completed.
			if(!mIsFullScreen && mIsLiveStream) {
				stop();
			} else {
				mVideoView.seekTo(current);
				mVideoView.start();
			}
		} else {
			// Reset button
			ImageButton play = (ImageButton) findViewById(R.id.VideoControlsPlayImageButton);
			play.setImageResource(R.drawable.btn_play);
		}
	}

	/**
	 * Setup the play overlay
	 */
	private void setupOverlay(View view) {
		mOverlay = (ImageButton) view.findViewById(R.id.ArticlePanelVideoImageButton);
		mOverlay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Activity context = (Activity) getContext();
				
				/*
				 * Use this code to hide the play button when playing audio by simple touch.
				 */
				ImageButton button = (ImageButton) context.findViewById(R.id.ArticlePanelMediaPlayButton);
				if(button != null) {
					button.setVisibility(View.GONE);
				}
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					isTapped = true;
					startX = event.getX();
					startY = event.getY();
				}
				
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
				    // Movement within 20 px of the down point still counts as a tap. Anything
				    // further cancels it, so dragging over the overlay does not start playback.
				    if (Math.abs(startX - event.getX()) < 20 && Math.abs(startY - event.getY()) < 20) {
				        // Not a move, ignore this.
				        return true;
				    } else {
				        isTapped = false;
				    }
				}
				
				if(event.getAction() == MotionEvent.ACTION_UP && mVideoView != null && isTapped) {
					enableOverlayButton();
					if(mVideoView.isPlaying()) {
						// While playing, a tap only shows or hides the controls; otherwise it
						// starts playback.
						toggleControls();
					} else {
						start();
					}
					return true;
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Start playing the video
	 */
	public void start() {
		PMKit.log(TAG, "start()");
		
		// Hide the button when playing
		Activity context = (Activity) getContext();
		ImageButton button = (ImageButton) context.findViewById(R.id.ArticlePanelMediaPlayButton);
		if(button != null) {
			button.setVisibility(View.GONE);
		}
		
		if(mIsVideoItem) {
			enableOverlayButton();
		}
		
		PMKit.log(TAG, "mUrl: " + mUrl);
		// YouTube urls are never loaded into the VideoView. The app scheme is tried with the
		// extracted id, and any exception, including no app to handle it, falls back to opening
		// the url itself.
		if(mUrl != null && mUrl.contains("youtube.com")) {
			String videoId;
			
			try {
				// Try creating a youtube app intent
				videoId = PMKitYouTube.getVideoId(mUrl);
				
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId)));
			} catch (Exception e) {
				// On failure create a normal intent (open in browser).
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
			}
		} else {
			PMKitRadioService radioService;
			// The context must be the tablet or phone activity class, or this cast throws. The
			// radio is stopped and reset before the video starts.
			if (RO.isTabletPlatform(getContext())) {
				radioService = ((ROTabletMainFragmentActivity) getContext()).getRadioService();
			} else {
				radioService = ((ROPhoneBaseFragmentActivity) getContext()).getRadioService();
			}
			if (radioService != null) {
			    radioService.stop();
			    radioService.reset();
			}
			ImageButton play = (ImageButton) findViewById(R.id.VideoControlsPlayImageButton);
			play.setImageResource(R.drawable.btn_pause);
			
			// Played to its end, the player was released: the stream is opened again.
			if(mIsCompleted) {
				startMediaItem(mUrl, mType);
			}
			mVideoView.start();
			
			if(mControls.getVisibility() != View.VISIBLE) {
				mControls.setVisibility(View.VISIBLE);
			}
			enableProgressBarTask(true);
		}
	}
	
	/**
	 * Start or stop the progress bar task.
	 * Handy when using scrubbing mode, you don't want these async calls to happen at that time.
	 * 
	 * @param enable True if start async task
	 */
	private void enableProgressBarTask(boolean enable) {
		if(enable) {
			// Create progresstask
			// But first check if the previous task is finished, else the following code won't work.
			if(mProgressBarTask != null && mProgressBarTask.getStatus() == AsyncTask.Status.FINISHED) {
				mProgressBarTask = null;
			}
			if(mProgressBarTask == null) {
				mProgressBarTask = new ProgressBarTask();
			}
			if(mProgressBarTask.getStatus() != AsyncTask.Status.RUNNING) {
				mProgressBarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			if(mProgressBarTask != null) {
				// cancel(true) interrupts the sleep, which ends the polling loop.
				mProgressBarTask.cancel(true);
			}
		}
	}
	
	/**
	 * Pause playing the video
	 */
	public void pause() {
		ImageButton play = (ImageButton) findViewById(R.id.VideoControlsPlayImageButton);
		play.setImageResource(R.drawable.btn_play);
		
		mVideoView.pause();
	}
	
	/**
	 * Stop playing the video
	 */
	public void stop() {
		ImageButton play = (ImageButton) findViewById(R.id.VideoControlsPlayImageButton);
		play.setImageResource(R.drawable.btn_play);
		
		mVideoView.stopPlayback();
	}
	
	/**
	 * Toggle the controls
	 */
	private void toggleControls() {
		// Controls are not toggled while the progress bar is being dragged.
		if(!mIsScrubbing) {
			if(mControls.getVisibility() == View.VISIBLE) {
				mControls.setVisibility(View.INVISIBLE);
			} else {
				mControls.setVisibility(View.VISIBLE);
				enableProgressBarTask(true);
			}
		}
	}
	
	/**
	 * Set the progressbar value
	 * 
	 * @param duration The duration of this MediaItem.
	 * @param currentPos The current position of the MediaItem.
	 */
	private void setProgress(int duration, int currentPos) {
		// With an unknown duration of 0, the bar max falls back to 360000. A position past the
		// duration raises the max by 360000 once per update. This does not add up across updates,
		// because duration is read fresh from the view each time.
		if(duration == 0) {
			duration = 360000;
		}
		if(currentPos > duration) {
			duration += 360000;
		}
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.VideoControlsProgressBar);
		progressBar.setMax(duration);
		progressBar.setProgress(currentPos);
	}

	/**
	 * Sets the Timeindicator text.
	 * 
	 * Set it in the videoplayer, so that we don't have the spawn a second asynctask.
	 * 
	 * @param currentTimeMillis
	 */
	private void setTimeIndicator(int currentTimeMillis) {
		// Get textview if not done yet.
		if (timeIndicatorTextView == null) {
			timeIndicatorTextView = (TextView) findViewById(R.id.TimeIndicatorTextView);
		}
		// Calculate the current time and display it.
		hours = currentTimeMillis / 3600000;
		minutes = (currentTimeMillis % 3600000) / 60000;
		seconds = (currentTimeMillis % 3600000 % 60000) / 1000;

		timeIndicatorTextView.setText((hours > 0 ? hours + ":" : "")
				+ (minutes > 9 ? minutes : ("0" + minutes)) + ":"
				+ (seconds > 9 ? seconds : ("0" + seconds)));
	}

	/**
	 * Update the progress as an asynctask.
	 */
	class ProgressBarTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PMKit.log(TAG, "ProgressBarTask.doInBackground()");
			// Wait for two seconds before updating the progressbar
			if (mVideoView != null) {
				try {
					// The delay happens only when a video view exists. The loop below then
					// publishes positions for as long as the video is playing.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			try {
				while (mVideoView != null && mVideoView.isPlaying()) {
					if (mVideoView != null) {
						int current = mVideoView.getCurrentPosition();
						publishProgress(current);
					}
					Thread.sleep(1000);
				}
			} catch (IllegalStateException e) {
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int current = values[0];
			// Publish progress
			setProgress(mVideoView.getDuration(), current);

			// Update Timeindicator
			setTimeIndicator(current);
		}
	}
	
	/**
	 * Service intent
	 * @return
	 */
	private Intent getServiceIntent() {
		/*
		 * Intent for the radio service.
		 */
		Intent intent = new Intent();

		// Targets the service class by name inside this app's own package.
		intent.setClassName(getContext().getApplicationContext().getPackageName(), "nl.dordator.ro.base.RORadioService");
		return intent;
	}
	
	public void setLiveStream(boolean isLiveStream) {
		mIsLiveStream = isLiveStream;
	}
	
	/**
	 * Class for resolving redirects of non-RTSP urls.
	 */
	private class ResolveRedirects extends AsyncTask<String, Void, String> {

		public static final String TAG = "ROVideoPlayer.ResolveRedirects";
		
		private int mType;
		
		/**
		 * Constructor.
		 * @param type Article type.
		 */
		public ResolveRedirects(int type) {
			mType = type;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			PMKit.log(TAG, "doInBackground() " + url);
			
			// Check for youtube
			if(url.contains("www.youtube.com")) {
				PMKit.log(TAG, "youtube url: " + url);
			} else {
				// Normal mp3, mp4 or rtsp url
				if(!url.startsWith("rtsp://")) {
					HttpURLConnection con = null;
					try {
						con = (HttpURLConnection) new URL(url).openConnection();
						int responseCode = con.getResponseCode();
						
						if(responseCode == 301 // Moved Permanently
							|| responseCode == 302 // Found
							|| responseCode == 307  // Temporary Redirect
							|| responseCode == 303) { // See Other
							
						    String location = con.getHeaderField("Location");
						    
						    PMKit.log(TAG, "location: " + location);
						    
						    url = location;
						}
						
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			PMKit.log(TAG, "onPostExecute() " + result);
			// Runs on the UI thread with the type captured when the task was created.
			startMediaItem(result, mType);
			super.onPostExecute(result);
		}
	}

}
