/*
 * Tests the filter reorder grid on the tablet and phone layouts through one shared routine. The
 * routine saves a second filter and opens "Filters ordenen". It pauses the main screen by hand and
 * drags the second grid cell onto the first with synthetic touch events. It then pauses the list
 * screen and resumes the main one. The menu is read only after that resume, so the test shows that
 * the new order is saved on leaving the list and is picked up by the screen returned to.
 */
package nl.dordator.ro.mijnregio;

import static nl.dordator.ro.mijnregio.MijnRegio.menu;
import static nl.dordator.ro.mijnregio.MijnRegio.open;
import static nl.dordator.ro.mijnregio.MijnRegio.save;
import static nl.dordator.ro.mijnregio.MijnRegio.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.start.Device;

/** The filter list: a filter dragged onto another swaps places; the order is saved on leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MijnRegio.class)
public class MRFilterListTest {

    @After
    public void leave() {
        Device.leave();
    }

    private static void touch(View view, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // The event lands 10 px inside the target's left edge, halfway down its height, with no
        // meta keys. Down and event time are both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + 10, (at.getTop() + at.getBottom()) / 2, 0));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aDraggedFilterMovesAndTheMenuShowsTheOrderAfterLeaving() throws Exception {
        reorder();
    }

    /** The phone's drawer of the screen returned to. */
    @Test
    public void aDraggedFilterMovesAndTheDrawerShowsTheOrderAfterLeaving() throws Exception {
        reorder();
    }

    private static void reorder() throws Exception {
        save("Eilanden", FilterType.Region, 2, "Hoeksche Waard");
        Activity main = Device.start();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        Activity list = open(main, "Filters ordenen");
        // The main screen is paused by hand, so the later resume goes through the lifecycle of a
        // screen that is returned to.
        device.callActivityOnPause(main);

        ViewGroup grid = (ViewGroup) list.findViewById(R.id.FilterReorderGrid);
        // Cell 1 holds Eilanden, which has order 1. It is pressed, moved over cell 0 and released
        // there, so the two filters swap.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        // Pausing the list screen is the leaving at which the order is saved.
        device.callActivityOnPause(list);
        device.callActivityOnResume(main);

        final ListView menu = menu(main);
        // The menu may reload after the resume, so it is polled until Eilanden heads it.
        assertTrue(Looper.idleUntil(() -> "Eilanden".equals(title(menu.getItemAtPosition(0)))));
        assertEquals("Mijn locatie", title(menu.getItemAtPosition(1)));
    }
}
