/*
 * Opens an article, then the Gemist menu row, and checks that the gemist panel fills its episode
 * grid and program list and that the program names contrast with the list background. An episode
 * clicked in the grid must open as panel 2 with a playing inline player. A touch then sends the
 * player to fullscreen, and Back must return it to the episode layout without finishing the
 * activity.
 */
package nl.dordator.ro.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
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
        // An article opened before registers its panel with the main screen.
        ((ListView) main.findViewById(R.id.PanelNewsListView)).performItemClick(null, 1, 1);
        assertTrue(Tablet.panel(main, 2) instanceof ROTabletArticleFragment);
        Tablet.tap(main, "Gemist");
        assertTrue(Tablet.panel(main, 1) instanceof ROTabletGemistFragment);
        GridView grid = (GridView) main.findViewById(R.id.EpisodeGridView);
        assertTrue(Looper.idleUntil(() -> grid.getCount() == 3));
        // The program names stand out from the list's dark menu colour.
        ListView programs = (ListView) main.findViewById(R.id.GemistProgramsListView);
        assertTrue(Looper.idleUntil(() -> programs.getCount() == 2));
        int name = ((TextView) programs.getAdapter().getView(0, null, programs)).getCurrentTextColor();
        // Color.luminance gives 0 to 1, so the name colour must be more than half that scale
        // lighter than the ColorDrawable background.
        assertTrue(Color.luminance(name) - Color.luminance(((ColorDrawable) programs.getBackground()).getColor()) > 0.5f);

        // Runs the clock so the grid has laid out its cells; getChildAt(0) is null before that.
        Tablet.idleFor(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(Tablet.panel(main, 2) instanceof ROEpisodeFragment);
        assertEquals("Journaal van dinsdag", ((TextView) main.findViewById(R.id.TitleTextView)).getText().toString());
        ViewGroup episode = (ViewGroup) main.findViewById(R.id.GemistDetailLinearLayout);
        // Only the layout's direct children are searched, and the last player found is kept.
        ROVideoPlayer player = null;
        for (int i = 0; i < episode.getChildCount(); i++) {
            if (episode.getChildAt(i) instanceof ROVideoPlayer) {
                player = (ROVideoPlayer) episode.getChildAt(i);
            }
        }
        VideoView video = Tablet.video(player);
        assertEquals("http://127.0.0.1:8765/stream/journaal2.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // Back leaves fullscreen and the screen stays.
        Tablet.touch(player.findViewById(R.id.VideoControlsFullscreenImageButton), MotionEvent.ACTION_DOWN, 5, 5);
        // The single ACTION_DOWN sent on the fullscreen button is expected to have moved the
        // player out of the episode layout.
        assertNotSame(episode, player.getParent());
        // The window's focus, which Robolectric's getCurrentFocus answers only when told.
        shadowOf(main).setCurrentFocus(main.getWindow().getDecorView().findFocus());
        // Back is sent as a down and an up event; the test expects it to end fullscreen rather
        // than the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertSame(episode, player.getParent());
        assertFalse(main.isFinishing());
        // Ends playback before Device.leave runs.
        player.stop();
    }
}
