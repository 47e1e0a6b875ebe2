/*
 * Helpers shared by the tablet tests for the main screen's menu list and panel container. Child 0
 * of the container is not a panel: panels are counted from 1, and child 1 of each panel is the
 * frame its fragment is found by. Waits run Robolectric's main looper, and loaded reads the app's
 * Volley queue.
 */
package nl.dordator.ro.tablet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.time.Duration;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.widget.ROVideoPlayer;

/** Taps and look-ups on the tablet main screen, for its tests. */
final class Tablet {
    private Tablet() {
    }

    /** Taps the menu row with the title. */
    static void tap(Activity main, String title) {
        // Clicks the first row with an equal title, using a null view and the row's position as
        // both position and id; rows not yet in the adapter are not found.
        ListView menu = (ListView) main.findViewById(R.id.ROMenuPanelListView);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().equals(title)) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No menu row " + title);
    }

    /** The fragment in the panel at 1-based position, once it is there. */
    static Fragment panel(final Activity main, final int position) throws Exception {
        final ViewGroup container = (ViewGroup) main.findViewById(R.id.Container);
        // Position 2 needs at least three children, since child 0 is not a panel.
        Looper.idleUntil(() -> container.getChildCount() > position && fragment(main, container, position) != null);
        return fragment(main, container, position);
    }

    private static Fragment fragment(Activity main, ViewGroup container, int position) {
        View panel = ((ViewGroup) container.getChildAt(position)).getChildAt(1);
        Fragment fragment = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(panel.getId());
        // A fragment counts only once its view hangs directly in the frame, so one that is added
        // but not yet placed there gives null and the wait goes on.
        return fragment != null && fragment.getView() != null && fragment.getView().getParent() == panel ? fragment : null;
    }

    /** True once every request of the app's Volley queue has been answered on the main thread. */
    static boolean loaded() {
        final int[] pending = {0};
        // The filter counts each request in the queue and returns false, so cancelAll cancels
        // nothing and serves only to visit the requests; one request still pending gives 1, and
        // loaded returns false.
        ROHelper.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                pending[0]++;
                return false;
            }
        });
        return pending[0] == 0;
    }

    /** The player's video view, once the player has given it its stream. */
    static VideoView video(ROVideoPlayer player) throws Exception {
        VideoView video = (VideoView) player.findViewById(R.id.ArticlePanelVideoView);
        assertTrue(Looper.idleUntil(() -> shadowOf(video).getVideoURIString() != null));
        return video;
    }

    /**
     * A container with three children, as after twoPanels, gives 2.
     */
    static int panels(Activity main) {
        return ((ViewGroup) main.findViewById(R.id.Container)).getChildCount() - 1;
    }

    /** Lets the clock run on, as the screen's frames and delayed posts need. */
    static void idleFor(long millis) {
        // Moves the paused main looper's clock on by millis and runs every task due in that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user sends the app to the background: the screen pauses, saves its state and stops. */
    static Bundle background(Activity main) {
        // Runs pause, save and stop on the activity in this order and returns the saved state,
        // which callers may ignore.
        Bundle state = new Bundle();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(main);
        device.callActivityOnSaveInstanceState(main, state);
        device.callActivityOnStop(main);
        return state;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x and y are in the view's own coordinates, which
        // for the decor view are the window's.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
