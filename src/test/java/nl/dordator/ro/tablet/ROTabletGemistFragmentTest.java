package nl.dordator.ro.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import nl.dordator.ro.base.ROEpisodeFragment;
import nl.dordator.ro.widget.ROVideoPlayer;
import nl.dordator.start.Device;

/** The tablet's gemist panel and its episode panel with the inline player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ROTabletGemistFragmentTest {

    @After
    public void leave() {
        Device.leave();
    }

    @Test
    public void anEpisodeOfTheGridOpensBesideItAndPlays() throws Exception {
        Activity main = Device.start();
        Tablet.tap(main, "Gemist");
        assertTrue(Tablet.panel(main, 1) instanceof ROTabletGemistFragment);
        GridView grid = (GridView) main.findViewById(R.id.EpisodeGridView);
        assertTrue(Looper.idleUntil(() -> grid.getCount() == 3));

        Tablet.idleFor(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(Tablet.panel(main, 2) instanceof ROEpisodeFragment);
        assertEquals("Journaal van dinsdag", ((TextView) main.findViewById(R.id.TitleTextView)).getText().toString());
        ViewGroup episode = (ViewGroup) main.findViewById(R.id.GemistDetailLinearLayout);
        ROVideoPlayer player = null;
        for (int i = 0; i < episode.getChildCount(); i++) {
            if (episode.getChildAt(i) instanceof ROVideoPlayer) {
                player = (ROVideoPlayer) episode.getChildAt(i);
            }
        }
        VideoView video = Tablet.video(player);
        assertEquals("http://127.0.0.1:8765/stream/journaal2.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        player.stop();
    }
}
