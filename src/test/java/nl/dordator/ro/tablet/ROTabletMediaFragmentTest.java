/*
 * Checks the tablet media panel through the Radio and TV menu rows. A pick in the channel grid
 * must switch both the radio service and the player fragment's index, and the play button must
 * stop the service. The player fragment must still appear when the screen goes to the background
 * while loading. A single-stream TV list must hide the grid, play video and stop the radio. main
 * and radio are set by each test, or by secondRadioChannel, before player() is used.
 */
package nl.dordator.ro.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.base.RORadioService;
import nl.dordator.ro.widget.ROVideoPlayer;
import nl.dordator.start.Device;

/** The tablet's media panel: the channel grid, the radio player and the live video player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ROTabletMediaFragmentTest {

    @After
    public void leave() {
        Device.leave();
    }

    /**
     * JUnit makes a new instance for each test, so these fields never carry over between tests.
     */
    private Activity main;
    private RORadioService radio;

    /**
     * Whatever fragment sits in the media container; null while there is none.
     */
    private Fragment player() {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.MediaFragmentContainer);
    }

    /** Opens the radio panel and picks its second channel from the grid. */
    private GridView secondRadioChannel() throws Exception {
        main = Device.start();
        radio = ((ROTabletMainFragmentActivity) main).getRadioService();
        Tablet.tap(main, "Radio");
        assertTrue(Tablet.panel(main, 1) instanceof ROTabletMediaFragment);
        GridView grid = (GridView) main.findViewById(R.id.MediaFragmentGridView);
        // Waits for both channels and for the service to have started by itself on channel 0
        // before any pick.
        assertTrue(Looper.idleUntil(() -> grid.getCount() == 2 && radio.getState() == RORadioService.STATE_STARTED));
        assertEquals(0, radio.getIndex());
        assertTrue(player() instanceof ROTabletRadioFragment);

        // Runs the clock so the grid's cells exist before one is read and clicked.
        Tablet.idleFor(100);
        assertEquals("RO Klassiek", ((TextView) grid.getChildAt(1).findViewById(R.id.RadioItemTextView)).getText());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(Looper.idleUntil(() -> radio.getIndex() == 1 && radio.getState() == RORadioService.STATE_STARTED));
        // The player fragment must be given the picked position as its index argument.
        assertEquals(1, player().getArguments().getInt("index"));
        return grid;
    }

    @Test
    public void theRadioPanelPlaysTheChannelPickedInItsGridAndItsButtonStopsIt() throws Exception {
        GridView grid = secondRadioChannel();
        assertEquals(View.VISIBLE, grid.getVisibility());

        main.findViewById(R.id.RadioPlayImageButton).performClick();
        assertEquals(RORadioService.STATE_STOPPED, radio.getState());
    }

    @Test
    public void theMediaListArrivingInTheBackgroundOpensItsPlayer() throws Exception {
        main = Device.start();
        Tablet.tap(main, "Radio");
        // The screen is paused, saved and stopped right after the tap, before the media list has
        // arrived.
        Tablet.background(main);
        assertTrue(Looper.idleUntil(() -> player() instanceof ROTabletRadioFragment));
    }

    @Test
    public void theTvPanelPlaysItsLiveStreamAndStopsTheRadio() throws Exception {
        secondRadioChannel();
        // The TV list has one stream: no grid, whatever radio channel played.
        Tablet.tap(main, "TV");
        assertTrue(Tablet.panel(main, 1) instanceof ROTabletMediaFragment);
        assertTrue(Looper.idleUntil(() -> player() instanceof ROTabletVideoFragment && player().getView() != null));
        assertEquals(View.GONE, main.findViewById(R.id.MediaFragmentGridView).getVisibility());

        ROVideoPlayer player = (ROVideoPlayer) ((ViewGroup) main.findViewById(R.id.FragmentVideoPlayerContainer)).getChildAt(0);
        VideoView video = Tablet.video(player);
        assertEquals("http://127.0.0.1:8765/stream/tv.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(RORadioService.STATE_STOPPED, radio.getState());
        player.stop();
    }
}
