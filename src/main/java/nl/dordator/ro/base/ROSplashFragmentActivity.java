/*
 * Shows a splash layout and posts a runnable that opens the tablet or phone main activity after
 * splash_screen_time milliseconds. A touch starts it at once. Back, or leaving the screen, cancels
 * the post, and onRestart posts it again. Meanwhile a background task deletes cache files older
 * than two days.
 */
package nl.dordator.ro.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import java.io.File;
import java.util.Date;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.phone.ROPhoneMainFragmentActivity;
import nl.dordator.ro.tablet.ROTabletMainFragmentActivity;

public class ROSplashFragmentActivity extends FragmentActivity {

    public static final String TAG = ROSplashFragmentActivity.class.getSimpleName();

    /**
     * removeCallbacks matches by Runnable instance, so posting and cancelling must share this one
     * field.
     */
    final Handler mHandler = new Handler();

    final Runnable mRunnable = new Runnable() {
        public void run() {
            startMainFragmentActivity();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PMKit.setLogEnabled(getResources().getBoolean(R.bool.enable_logging));

        showSplashScreen();

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool keeps the
        // cache sweep from waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ClearCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ClearCacheTask().execute();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pending post is removed first, so the main activity is not started a second time
        // when the timer fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mRunnable);
            startMainFragmentActivity();
        }
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            mHandler.removeCallbacks(mRunnable);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Home never reaches onKeyDown: a splash left for another screen cancels its start here,
        // and starts its time again when it is back.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mHandler.postDelayed(mRunnable, getResources().getInteger(R.integer.splash_screen_time));
    }

    private void showSplashScreen() {
        // requestFeature must come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // A layout that fails to inflate is ignored; the timer is still posted, so the app moves
        // on.
        try {
            setContentView(R.layout.splash);
        } catch (InflateException ignored) {

        }

        mHandler.postDelayed(mRunnable, getResources().getInteger(R.integer.splash_screen_time));
    }

    protected void startMainFragmentActivity() {
        Intent i;
        if (RO.isTabletPlatform(this)) {
            i = new Intent(this, ROTabletMainFragmentActivity.class);
        } else {
            i = new Intent(this, ROPhoneMainFragmentActivity.class);
        }
        startActivity(i);
        // finish removes the splash, so Back from the main screen does not return to it.
        finish();
    }

    /**
     * Runs on the ClearCacheTask background thread and only looks at top-level entries of the
     * cache directory.
     */
    private void clearCache() {
        PMKit.log(TAG, "clearCache()");

        File dir = getCacheDir();
        if (dir != null) {
            File[] files = dir.listFiles();

            int counter = 0;
            if (files != null && files.length > 0) {
                PMKit.log(TAG, "Clear image cache");

                for (File file : files) {
                    Date date = new Date();

                    // 2*24*60*60000 is 172,800,000 ms, which is 48 hours and fits in an int. A
                    // file counts only if delete succeeds, and a non-empty directory fails to
                    // delete.
                    if (file.lastModified() < (date.getTime() - ((2 * 24 * 60 * 60000)))) {
                        if (file.delete()) {
                            counter++;
                        }
                    }
                }

                PMKit.log(TAG, "removed " + counter + " files");
            }
        }
    }

    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            clearCache();
            return null;
        }
    }

}
