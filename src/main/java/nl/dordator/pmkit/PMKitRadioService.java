/*
 * Android Service that owns one MediaPlayer and exposes it to bound clients through
 * PMKitRadioBinder. Clients call setDataSource, then prepareAsync, wait for STATE_PREPARED on an
 * OnStateChangedListener, then call start, pause or stop; reset returns the player to idle for a
 * new source. Control methods store the new state in mState and push it to every registered
 * listener. The player's own callbacks report prepared, error and completion, then forward to the
 * optional client listeners. The player is created in onCreate and released in onDestroy, so
 * control calls are only valid in between.
 */
package nl.dordator.pmkit;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the {@link Service} class, this service is an wrapper for an MediaPlayer.
 * 
 */
public class PMKitRadioService extends Service {
	public static final String TAG = "PMKitRadioService";

	/**
	 * STATE_PREPARED is only ever sent to listeners, never stored in mState, so getState keeps the
	 * previous value after preparation.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_STARTED = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_PREPARED = 3;
	public static final int STATE_COMPLETED = 4;
	public static final int STATE_ERROR = 9;

	/**
	 * Basic Binder to get the radiservice
	 */
	public class PMKitRadioBinder extends Binder {
		public static final String TAG = "PMKitRadioBinder";

		/**
		 * Returns the enclosing service itself, so this works only for clients bound in the same
		 * process.
		 */
		public PMKitRadioService getService() {
			PMKit.log(TAG, "getService()");
			return PMKitRadioService.this;
		}
	}

	public interface OnStateChangedListener {
		public void onChangedState(int state);
	}

	/**
	 * One binder per service instance, handed to every client from onBind.
	 */
	private final IBinder mBinder = new PMKitRadioBinder();
	private MediaPlayer mMediaPlayer;
	private int mState = STATE_STOPPED;
	/**
	 * Notified in registration order; duplicates are allowed, so a listener added twice is called
	 * twice and remove drops only one copy.
	 */
	private List<OnStateChangedListener> mOnStateChangedListeners = new ArrayList<OnStateChangedListener>();
	/**
	 * Client callbacks that run after the service's own state notification; either may be null.
	 */
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PMKit.log(TAG, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Create the {@Value mMediaplayer} and add some
	 * OnPreparedListener, OnErrorListener and OnCompletionListener.
	 */
	@Override
	public void onCreate() {
		PMKit.log(TAG, "onCreate()");
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				notifiyPreparedState();
			}
		});
		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The state moves to STATE_ERROR and listeners are notified before the client
				// listener decides whether the error is handled.
				notifyError(what, extra);
				// Returning false, including when no client listener is set, makes MediaPlayer
				// call the completion callback next, which then moves the state to
				// STATE_COMPLETED.
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				notifyCompleted();
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		PMKit.log(TAG, "onDestroy()");
		// After release the player cannot be used again, so no control method may be called once
		// the service is destroyed.
		mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		PMKit.log(TAG, "onLowMemory()");
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		PMKit.log(TAG, "onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		PMKit.log(TAG, "onTaskRemoved()");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		PMKit.log(TAG, "onTrimMemory()");
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PMKit.log(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}

	/**
	 * An IBinder is returned. You can get the service, to
	 * control player.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		PMKit.log(TAG, "onBind()");
		return mBinder;
	}

	/**
	 * Set the datasource with the given path. The {@Value mMediaPlayer}
	 * {@Type setAudioStreamType} is set to
	 * {@Value AudioManager.STREAM_MUSIC Music Stream}
	 * 
	 * @param path
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
		PMKit.log(TAG, "setDataSource()");
		// setDataSource is only valid while the player is idle, so playing a second source needs
		// reset first.
		this.mMediaPlayer.setDataSource(path);
		// The stream type is set here so it is in place before prepareAsync is called.
		this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Prepares the {@Value mMediaPlayer} asynchrone for playing.
	 * 
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void prepareAsync() throws IllegalStateException, IOException {
		PMKit.log(TAG, "prepareAsync()");
		// Returns at once; the result arrives through onPrepared as a STATE_PREPARED notification,
		// and start should wait for it.
		this.mMediaPlayer.prepareAsync();
	}

	/**
	 * Starts the {@Value mMediaplayer}
	 */
	public void start() {
		PMKit.log(TAG, "start()");
		this.mMediaPlayer.start();
		// The state is updated after the player call, so if start throws IllegalStateException,
		// mState and the listeners keep the old value.
		this.mState = STATE_STARTED;
		this.notifyStateChanged();
	}

	/**
	 * Pauses the {@Value mMediaplayer}
	 */
	public void pause() {
		PMKit.log(TAG, "pause()");
		this.mMediaPlayer.pause();
		this.mState = STATE_PAUSED;
		this.notifyStateChanged();
	}

	/**
	 * Stops the {@Value mMediaplayer}
	 */
	public void stop() {
		PMKit.log(TAG, "stop()");
		this.mMediaPlayer.stop();
		this.mState = STATE_STOPPED;
		this.notifyStateChanged();
	}

	public void release() {
		PMKit.log(TAG, "release()");
		this.mMediaPlayer.release();
		this.mState = STATE_STOPPED;
		this.notifyStateChanged();
	}

	public void reset() {
		PMKit.log(TAG, "reset()");
		// reset leaves the player idle and reusable, unlike release.
		this.mMediaPlayer.reset();
		this.mState = STATE_STOPPED;
		this.notifyStateChanged();
	}

	public int getState() {
		return mState;
	}

	/**
	 * Add a new {@Interface OnStateChangedListener} to the
	 * {@Value mOnStateChangedListeners}.
	 * 
	 * @param {@Value listener} The
	 * {@Interface OnStateChangedListener listener}.
	 */
	public void addStateListener(OnStateChangedListener listener) {
		this.mOnStateChangedListeners.add(listener);
	}

	public void removeStateListener(OnStateChangedListener listener) {
		this.mOnStateChangedListeners.remove(listener);
	}

	/**
	 * Buffering and info listeners go straight to the MediaPlayer and replace any earlier one,
	 * unlike the completion and error listeners, which the service wraps.
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		this.mMediaPlayer.setOnBufferingUpdateListener(listener);
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		this.mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.mOnErrorListener = onErrorListener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		this.mMediaPlayer.setOnInfoListener(listener);
	}

	/**
	 * Listeners receive the current mState and run on the thread that made the control call.
	 */
	private void notifyStateChanged() {
		PMKit.log(TAG, "notifyStateChanged()");
		for (int i = 0; i < this.mOnStateChangedListeners.size(); i++) {
			this.mOnStateChangedListeners.get(i).onChangedState(mState);
		}
	}

	private void notifiyPreparedState() {
		PMKit.log(TAG, "notifiyPreparedState()");
		for (int i = 0; i < this.mOnStateChangedListeners.size(); i++) {
			this.mOnStateChangedListeners.get(i).onChangedState(STATE_PREPARED);
		}
	}

	/**
	 * what and extra are not used here; only the client error listener sees them.
	 */
	private void notifyError(int what, int extra) {
		PMKit.log(TAG, "notifyError()");
		this.mState = STATE_ERROR;
		for (int i = 0; i < this.mOnStateChangedListeners.size(); i++) {
			this.mOnStateChangedListeners.get(i).onChangedState(STATE_ERROR);
		}
	}

	private void notifyCompleted() {
		PMKit.log(TAG, "notifyCompleted()");
		this.mState = STATE_COMPLETED;
		for (int i = 0; i < this.mOnStateChangedListeners.size(); i++) {
			this.mOnStateChangedListeners.get(i).onChangedState(STATE_COMPLETED);
		}
	}
}
