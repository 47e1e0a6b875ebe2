/*
 * Opens the phone app's Gemist screen under Robolectric and checks how its program list, episode
 * grid, rotator and reset control work together. It also checks that a feed without episodes still
 * lets a picked program fill the grid, and that the rotator and the grid open an episode screen
 * whose play button starts a video. gemist waits until both programs have loaded, so tests start
 * from a filled picker, and first reads the grid's top episode title.
 */
package nl.dordator.ro.phone;

import static nl.dordator.ro.phone.Phone.idleUntil;
import static nl.dordator.ro.phone.Phone.started;
import static nl.dordator.ro.phone.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.dordator.pmkit.LoopbackServer;
import nl.dordator.ro.R;
import nl.dordator.ro.models.Episode;
import nl.dordator.start.Device;

/** Gemist: its rotator, grid, program picker and refresh, and the episode screen. */
@RunWith(RobolectricTestRunner.class)
public class ROPhoneGemistTest {

    @After
    public void leave() {
        Device.leave();
    }

    private static Activity gemist() throws Exception {
        final Activity gemist = Phone.open(Device.start(), "Gemist");
        final ListView programs = (ListView) gemist.findViewById(R.id.GemistProgramsListView);
        // The program list counts as loaded once it holds two entries.
        idleUntil(() -> programs.getCount() == 2);
        return gemist;
    }

    private static String first(Activity gemist) {
        return ((Episode) ((GridView) gemist.findViewById(R.id.EpisodeGridView)).getItemAtPosition(0)).getTitle();
    }

    @Test
    public void theProgramPickerItsResetAndRefreshLoadTheGrid() throws Exception {
        final Activity gemist = gemist();
        final GridView grid = (GridView) gemist.findViewById(R.id.EpisodeGridView);
        // The full feed gives three episodes.
        assertEquals(3, grid.getCount());
        assertEquals("Gemist", ((TextView) gemist.findViewById(R.id.GemistTitleTextView)).getText().toString());
        // Its rows have the phone's layout, with a 90dp preview.
        assertEquals(Math.round(90 * gemist.getResources().getDisplayMetrics().density),
                grid.getAdapter().getView(0, null, grid).findViewById(R.id.VideoPreviewImageView).getLayoutParams().height);

        ListView programs = (ListView) gemist.findViewById(R.id.GemistProgramsListView);
        // The picker button shows the program list. Picking a program hides it again as INVISIBLE
        // and enables the reset control.
        gemist.findViewById(R.id.ProgramPickerButton).performClick();
        assertEquals(View.VISIBLE, programs.getVisibility());
        programs.performItemClick(null, 1, 1);
        assertEquals(View.INVISIBLE, programs.getVisibility());
        View reset = gemist.findViewById(R.id.CurrentProgramsPicker);
        assertTrue(reset.isEnabled());
        // The grid reloads for program 1, leaving its single episode.
        idleUntil(() -> grid.getCount() == 1);
        assertEquals("Langs de Merwede", first(gemist));

        // Reset disables itself and brings back all three episodes.
        reset.performClick();
        assertFalse(reset.isEnabled());
        idleUntil(() -> grid.getCount() == 3);

        programs.performItemClick(null, 0, 0);
        idleUntil(() -> grid.getCount() == 2);
        // Tapping 701 also drops the picked program: reset goes disabled and the grid returns to
        // three.
        tap(gemist, 701);
        assertFalse(reset.isEnabled());
        idleUntil(() -> grid.getCount() == 3);

        // After four reloads one rotator is left, its timer alone running: it turns within 5 s.
        ViewGroup rotators = (ViewGroup) gemist.findViewById(R.id.GemistRotatorFrameLayout);
        assertEquals(1, rotators.getChildCount());
        // The rotator's pager is the first child of the one rotator left. Waiting for item 1 shows
        // that its own timer advances it.
        ViewPager pager = (ViewPager) ((ViewGroup) rotators.getChildAt(0)).getChildAt(0);
        idleUntil(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void afterAFirstFeedWithoutEpisodesAPickedProgramFillsTheGrid() throws Exception {
        Device.start();
        // The url extra points the screen at a feed with only a title and an empty rotator. The
        // program list still fills with two, and picking one loads its episode into the grid.
        LoopbackServer feed = new LoopbackServer();
        feed.put("/gemist", "{\"title\": \"Gemist\", \"rotator\": []}");
        Activity gemist = Device.launch(new Intent(RuntimeEnvironment.getApplication(), ROPhoneGemistFragmentActivity.class)
                .putExtra("url", feed.url("/gemist")));
        final ListView programs = (ListView) gemist.findViewById(R.id.GemistProgramsListView);
        idleUntil(() -> programs.getCount() == 2);
        programs.performItemClick(null, 1, 1);
        final GridView grid = (GridView) gemist.findViewById(R.id.EpisodeGridView);
        idleUntil(() -> grid.getCount() == 1);
        feed.stop();
    }

    @Test
    public void aFeedThatDoesNotParseAfterItsScreenWasLeftShowsNothing() throws Exception {
        Device.start();
        // The answer reaches the left screen.
        Phone.answerAfterLeaving(ROPhoneGemistFragmentActivity.class, "/gemist", "<html>Onderhoud</html>");
    }

    @Test
    public void theRotatorAndTheGridOpenTheEpisodeScreenWhosePlayButtonPlaysIt() throws Exception {
        Activity gemist = gemist();
        ViewGroup rotator = (ViewGroup) ((ViewGroup) gemist.findViewById(R.id.GemistRotatorFrameLayout)).getChildAt(0);
        View pager = rotator.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a swipe, so the pager
        // opens the episode screen of the rotator's current item.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Activity episode = Device.next();
        assertTrue(episode instanceof ROPhoneEpisodeFragmentActivity);
        assertEquals("Journaal van dinsdag", ((TextView) episode.findViewById(R.id.TitleTextView)).getText().toString());

        ((GridView) gemist.findViewById(R.id.EpisodeGridView)).performItemClick(null, 1, 1);
        episode = Device.next();
        assertEquals("Langs de Merwede", ((TextView) episode.findViewById(R.id.TitleTextView)).getText().toString());
        episode.findViewById(R.id.GemistDetailPlayButton).performClick();
        Intent player = started();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://127.0.0.1:8765/stream/rondje5.mp4", player.getDataString());
        assertEquals("video/*", player.getType());
        // Recreating the episode screen must complete without failing.
        Phone.recreate(episode);

        // Made anew, the gemist screen keeps its one panel, and refresh reaches it: the picked program goes.
        Activity made = Phone.recreate(gemist);
        final ListView programs = (ListView) made.findViewById(R.id.GemistProgramsListView);
        idleUntil(() -> programs.getCount() == 2);
        programs.performItemClick(null, 1, 1);
        tap(made, 701);
        assertFalse(made.findViewById(R.id.CurrentProgramsPicker).isEnabled());
    }
}
