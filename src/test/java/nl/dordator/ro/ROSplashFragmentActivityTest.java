/*
 * Starts the app from its launcher activity with the Device helper and checks what the splash
 * leads to and when. Robolectric qualifiers choose phone or tablet, which lead to different main
 * activities filled from the test content. Timing tests move the main looper's clock by hand: the
 * splash waits its configured time, a tap skips the wait, back cancels, going home holds the start
 * until the splash is back, and the shortcut acts like the splash. The last test shows the splash
 * deleting cache files over two days old.
 */
package nl.dordator.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import nl.dordator.ro.base.RONavigationDrawerItem;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.phone.ROPhoneMainFragmentActivity;
import nl.dordator.ro.tablet.ROTabletMainFragmentActivity;
import nl.dordator.ro.widget.RONewsRotatorView;
import nl.dordator.start.Device;

/** The start from the launcher activity: the splash, then the phone or tablet main screen. */
@RunWith(RobolectricTestRunner.class)
public class ROSplashFragmentActivityTest {

    @After
    public void leave() {
        Device.leave();
    }

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void phoneStartShowsTheFirstSectionsRotatorAndListAndTheMenuInTheDrawer() throws Exception {
        Activity main = Device.start();

        assertTrue(main instanceof ROPhoneMainFragmentActivity);
        ListView list = (ListView) main.findViewById(R.id.PanelNewsListView);
        // The list's first child view is the news rotator, which holds two articles.
        RONewsRotatorView rotator = (RONewsRotatorView) list.getChildAt(0);
        assertEquals("Nieuwe brug over de Oude Maas geopend", ((Article) rotator.getAdapter().getItemAtPosition(0)).getTitle());
        assertEquals(2, rotator.getAdapter().getCount());
        assertEquals("Weekmarkt Papendrecht verhuist", ((Article) list.getItemAtPosition(5)).getTitle());

        // The front page's remote section joins the menu at its position.
        final ListView drawer = (ListView) main.findViewById(R.id.NavigationDrawerListView);
        // Polled with the package's Looper helper rather than checked at once; 13 is the count
        // once the remote section is in.
        assertTrue(nl.dordator.pmkit.Looper.idleUntil(() -> drawer.getCount() == 13));
        assertEquals("Nieuws", ((RONavigationDrawerItem) drawer.getItemAtPosition(0)).getTitle());
        assertEquals("Agenda", ((RONavigationDrawerItem) drawer.getItemAtPosition(1)).getTitle());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletStartShowsTheMenuPanelAndTheNewsPanel() throws Exception {
        Activity main = Device.start();

        assertTrue(main instanceof ROTabletMainFragmentActivity);
        ListView menu = (ListView) main.findViewById(R.id.ROMenuPanelListView);
        assertTrue(menu.getCount() > 10);
        ListView news = (ListView) main.findViewById(R.id.PanelNewsListView);
        assertEquals("Nieuwe brug over de Oude Maas geopend", ((Article) news.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void theSplashWaitsItsTimeAndATapStartsAtOnce() throws Exception {
        Device.prepare();
        Activity splash = Device.launch();
        // Half a second of looper time is not enough for the splash timer: nothing has started
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(Device.next());

        long now = SystemClock.uptimeMillis();
        // A touch down alone is enough to start the main screen at once and finish the splash.
        splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        assertTrue(Device.next() instanceof ROPhoneMainFragmentActivity);
        assertTrue(splash.isFinishing());
        // Five more seconds start nothing else, so the tap also ended the pending timed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(Device.next());
    }

    @Test
    public void theHomeScreenShortcutStartsLikeTheSplash() throws Exception {
        Device.prepare();
        Activity shortcut = Device.launch(new Intent(RuntimeEnvironment.getApplication(), ShortcutDummy.class));
        // Advancing exactly the splash_screen_time resource lets the shortcut's wait run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shortcut.getResources().getInteger(R.integer.splash_screen_time)));

        assertTrue(Device.next() instanceof ROPhoneMainFragmentActivity);
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void backOnTheSplashCancelsTheStart() throws Exception {
        Device.prepare();
        Activity splash = Device.launch();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // Five seconds later nothing has started, so back removed the pending start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(Device.next());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeOnTheSplashHoldsTheStartTillTheSplashIsBack() throws Exception {
        Device.prepare();
        ActivityController<ROSplashFragmentActivity> splash = Robolectric.buildActivity(ROSplashFragmentActivity.class).setup();
        // Pause and stop, as going home does, hold the start: five seconds pass with no main
        // screen.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(Device.next());

        splash.restart().resume();
        // Once resumed, the configured splash time is enough to reach the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.get().getResources().getInteger(R.integer.splash_screen_time)));
        assertTrue(Device.next() instanceof ROPhoneMainFragmentActivity);
        splash.pause().stop().destroy();
    }

    @Test
    public void theSplashDeletesCacheFilesOlderThanTwoDays() throws Exception {
        Device.prepare();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        final File old = new File(cache, "old");
        File young = new File(cache, "young");
        assertTrue(old.createNewFile() && young.createNewFile());
        // One file a minute past the two-day limit and one a minute short of it bracket the
        // boundary from both sides.
        old.setLastModified(System.currentTimeMillis() - 2 * DAY - 60000);
        young.setLastModified(System.currentTimeMillis() - 2 * DAY + 60000);

        Device.launch();
        // The removal is polled for rather than expected at once, and the younger file must
        // survive.
        assertTrue(nl.dordator.pmkit.Looper.idleUntil(() -> !old.exists()));
        assertTrue(young.exists());
    }
}
