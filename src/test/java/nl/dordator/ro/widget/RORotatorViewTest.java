/*
 * Checks that the news rotator of the phone main screen, built after its screen was paused once,
 * does not move its pager while the screen is paused again.
 */
package nl.dordator.ro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.phone.ROPhoneMainFragmentActivity;
import nl.dordator.start.Device;

/** The news rotator's 5 s timer stops while its screen is left. */
@RunWith(RobolectricTestRunner.class)
public class RORotatorViewTest {

    @After
    public void leave() {
        Device.leave();
    }

    @Test
    public void aRotatorBuiltWhileItsScreenWasLeftStandsStillWhenTheScreenIsLeftAgain() throws Exception {
        Device.prepare();
        Activity splash = Device.launch();
        // Runs the splash time on the main looper so the splash starts the main screen, whose
        // intent is then taken from the application.
        shadowOf(android.os.Looper.getMainLooper())
                .idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splash_screen_time)));
        // The user leaves the main screen before its news arrives, comes back and leaves it again.
        ActivityController<ROPhoneMainFragmentActivity> main = Robolectric.buildActivity(ROPhoneMainFragmentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume().pause();
        final ListView list = (ListView) main.get().findViewById(R.id.PanelNewsListView);
        // Waits for rows beyond the list headers, that is, for the news to arrive while the screen
        // is paused.
        assertTrue(Looper.idleUntil(() -> list.getCount() > list.getHeaderViewsCount()));
        main.resume().postResume().pause();

        // The first adapter row's first child is expected to be the rotator's pager.
        ViewPager pager = (ViewPager) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        // More than one rotator period passes in real time before the due tasks are run; a running
        // timer would have moved the pager off item 0.
        Thread.sleep(RORotatorView.ROTATOR_TIME + 1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        main.stop().destroy();
    }
}
