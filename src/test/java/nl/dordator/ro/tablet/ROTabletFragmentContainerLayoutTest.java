/*
 * Drives the tablet main screen in a 1280 by 800 landscape configuration with the news panel and
 * an article panel open, feeding raw touch events to the window's decor view. A short drag and
 * release must move the panels and snap them back. A drag to x 1200 must switch the remove
 * trigger's image, and its release must remove the top panel's view and fragment. A portrait
 * configuration, delivered by hand, must resize and reposition the panels.
 */
package nl.dordator.ro.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.base.RONewsFragment;
import nl.dordator.start.Device;

/** The sliding panels: a drag moves them, a release past the trigger removes the top one, rotation places them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ROTabletFragmentContainerLayoutTest {

    /**
     * JUnit runs this after every test, passed or failed, so each test starts from Device.start
     * again.
     */
    @After
    public void leave() {
        Device.leave();
    }

    /**
     * Clicks news row 1 so an article opens as panel 2, then runs the clock 500 ms so the left
     * edges read afterwards are the settled ones.
     */
    private static Activity twoPanels() throws Exception {
        Activity main = Device.start();
        ((ListView) main.findViewById(R.id.PanelNewsListView)).performItemClick(null, 1, 1);
        assertTrue(Tablet.panel(main, 2) instanceof ROTabletArticleFragment);
        Tablet.idleFor(500);
        return main;
    }

    private static View panel(Activity main, int position) {
        return ((ViewGroup) main.findViewById(R.id.Container)).getChildAt(position);
    }

    /**
     * Presses at x from, then moves in 20 px steps up to and including to, running 16 ms of clock
     * after each; 700 to 800 gives moves at 720, 740, 760, 780 and 800. No ACTION_UP is sent, so
     * the caller chooses when to release.
     */
    private static void drag(Activity main, int from, int to) throws Exception {
        View screen = main.getWindow().getDecorView();
        Tablet.touch(screen, MotionEvent.ACTION_DOWN, from, 400);
        for (int x = from + 20; x <= to; x += 20) {
            Tablet.touch(screen, MotionEvent.ACTION_MOVE, x, 400);
            Tablet.idleFor(16);
        }
    }

    @Test
    public void aDragMovesThePanelsAndAReleasePastTheTriggerRemovesTheTopOne() throws Exception {
        Activity main = twoPanels();
        ImageView trigger = (ImageView) main.findViewById(R.id.TabletMainRemoveTriggerImageView);
        int first = panel(main, 1).getLeft();
        int top = panel(main, 2).getLeft();
        assertEquals(View.VISIBLE, trigger.getVisibility());

        // A short drag moves the panels; released, they slide back.
        drag(main, 700, 800);
        assertTrue(panel(main, 2).getLeft() > top);
        assertEquals(R.drawable.remove_panel_1, shadowOf(trigger.getDrawable()).getCreatedFromResId());
        Tablet.touch(main.getWindow().getDecorView(), MotionEvent.ACTION_UP, 800, 400);
        Tablet.idleFor(16);
        assertEquals(2, Tablet.panels(main));
        assertEquals(top, panel(main, 2).getLeft());

        // Dragged past the trigger, released: the top panel and its fragment go.
        int topPanel = (Integer) panel(main, 2).getTag();
        drag(main, 700, 1200);
        assertTrue(panel(main, 1).getLeft() > first);
        assertEquals(R.drawable.remove_panel_2, shadowOf(trigger.getDrawable()).getCreatedFromResId());
        Tablet.touch(main.getWindow().getDecorView(), MotionEvent.ACTION_UP, 1200, 400);
        Tablet.idleFor(16);
        assertEquals(1, Tablet.panels(main));
        assertTrue(Tablet.panel(main, 1) instanceof RONewsFragment);
        // topPanel, read from the top panel's tag before the drag, is expected to be the id its
        // fragment was registered under; the wait ends once no fragment has that id.
        assertTrue(Looper.idleUntil(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(topPanel) == null));
        assertEquals(View.GONE, trigger.getVisibility());
    }

    @Test
    public void rotationRepositionsThePanels() throws Exception {
        Activity main = twoPanels();
        assertEquals(613, ((ViewGroup) panel(main, 2)).getChildAt(1).getWidth());

        // setQualifiers changes only the resources' configuration; the activity and its view tree
        // are told of the change by the two calls below.
        RuntimeEnvironment.setQualifiers("sw800dp-w800dp-h1280dp-port");
        Configuration portrait = main.getResources().getConfiguration();
        main.onConfigurationChanged(portrait);
        main.getWindow().getDecorView().dispatchConfigurationChanged(portrait);
        Tablet.idleFor(16);

        // Portrait: panels as wide as the screen beside the menu, the top one at the right edge.
        assertEquals(800 - 233, ((ViewGroup) panel(main, 2)).getChildAt(1).getWidth());
        // Traced: the frame is 800 - 233 = 567 px wide, so the top panel's left edge is 800 - 567
        // - 6 = 227.
        assertEquals(800 - (800 - 233) - 6, panel(main, 2).getLeft());
        assertEquals(54 - 6, panel(main, 1).getLeft());
    }
}
