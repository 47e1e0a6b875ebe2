/*
 * Opens an article from the tablet's news list as the second panel. It checks the article's inline
 * player, media list, share, comments and body links, font-size buttons and map overlay. It also
 * checks how the main screen copes with being rebuilt, or left while an article is still loading.
 * The open helper stores the started main activity in a field that every test then uses to find
 * views, so open must run before main is read. In these tests row 1 gives an article with a video
 * and row 2 one with audio.
 */
package nl.dordator.ro.tablet;

import static nl.dordator.ro.phone.Phone.marker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.base.RONewsFragment;
import nl.dordator.ro.widget.ROVideoPlayer;
import nl.dordator.start.Device;

/** The tablet's article panel: its player, media list, share, comments, links, font size and map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ROTabletArticleFragmentTest {

    /**
     * JUnit runs this after every test, so Device.leave is called even when an assertion has
     * failed.
     */
    @After
    public void leave() {
        Device.leave();
    }

    /**
     * The prefix of every URL the tests expect.
     */
    private static final String BASE = "http://127.0.0.1:8765/";

    /**
     * Set only by open or by tests that start the device themselves, so it is null before either.
     */
    private Activity main;

    /** Opens the article of a news list row as the second panel, its media block shown. */
    private ROTabletArticleFragment open(int row) throws Exception {
        main = Device.start();
        ((ListView) main.findViewById(R.id.PanelNewsListView)).performItemClick(null, row, row);
        ROTabletArticleFragment article = (ROTabletArticleFragment) Tablet.panel(main, 2);
        // The idle lets the article's media block be built before a test reads it.
        Tablet.idleFor(500);
        return article;
    }

    @Test
    public void theInlinePlayerPlaysTheVideoGoesFullscreenAndBackWithBack() throws Exception {
        ROVideoPlayer player = open(1).getVideoPlayer();
        View holder = main.findViewById(R.id.ArticlePanelMediaVideoPlayerHolderLinearLayout);
        // The player starts inside the media holder, and the fullscreen checks later compare
        // against that holder.
        assertSame(holder, player.getParent());
        VideoView video = Tablet.video(player);
        assertEquals(BASE + "stream/brug.mp4", shadowOf(video).getVideoURIString());
        // The player starts the radio service, which the app declares.
        Application app = RuntimeEnvironment.getApplication();
        // Takes every service that has started until none is left, and each one must resolve to a
        // service the app declares.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotNull(service.toString(), app.getPackageManager().resolveService(service, 0));
        }

        // A touch down on the play button starts the video.
        Tablet.touch(main.findViewById(R.id.ArticlePanelMediaPlayButton), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(video.isPlaying());

        Tablet.touch(player.findViewById(R.id.VideoControlsFullscreenImageButton), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(player.isFullscreen());
        // Going fullscreen moves the player out of its holder.
        assertNotSame(holder, player.getParent());
        // The width 1280 matches the w1280dp in the test configuration.
        assertEquals(1280, player.getLayoutParams().width);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back only leaves fullscreen: the player is back in its holder, the activity is not
        // finishing and the video keeps playing.
        assertFalse(player.isFullscreen());
        assertSame(holder, player.getParent());
        assertFalse(main.isFinishing());
        assertTrue(video.isPlaying());
        // Stops the playback so it does not outlast the test.
        player.stop();
    }

    @Test
    public void anAudioItemOfTheMediaListPlaysInThePlayer() throws Exception {
        ROVideoPlayer player = open(2).getVideoPlayer();
        // Audio needs no play button over the player.
        assertEquals(View.GONE, main.findViewById(R.id.ArticlePanelMediaPlayButton).getVisibility());
        ListView media = (ListView) main.findViewById(R.id.ArticlePanelMediaListView);
        // The audio article's media list has exactly one item.
        assertEquals(1, media.getCount());

        // Lets the list lay out its rows, since getChildAt returns null before that.
        Tablet.idleFor(100);
        media.performItemClick(media.getChildAt(0), 0, 0);
        VideoView video = Tablet.video(player);
        assertEquals(BASE + "stream/veerpont.mp3", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        player.stop();
    }

    @Test
    public void aMediaItemWithoutALinkLeavesThePlayerToItsStream() throws Exception {
        ROVideoPlayer player = open(1).getVideoPlayer();
        ListView media = (ListView) main.findViewById(R.id.ArticlePanelMediaListView);
        Tablet.idleFor(100);
        media.performItemClick(media.getChildAt(1), 1, 1);
        // Clicking the second item, which has no link, leaves the video on the article's own
        // stream.
        assertEquals(BASE + "stream/brug.mp4", shadowOf(Tablet.video(player)).getVideoURIString());
    }

    @Test
    public void theScreenEndedInTheBackgroundWithAnArticlePanelStartsAgain() throws Exception {
        open(1);
        // The system ends the screen in the background; the user returns to it built from its saved state.
        Bundle state = Tablet.background(main);
        ActivityController<ROTabletMainFragmentActivity> again = Robolectric.buildActivity(
                ROTabletMainFragmentActivity.class, main.getIntent()).setup(state);
        // After the rebuild, panel 1 is the news list again.
        assertTrue(Tablet.panel(again.get(), 1) instanceof RONewsFragment);
        again.pause().stop().destroy();
    }

    @Test
    public void aNotificationsArticleArrivingAfterHomeOrBackCrashesNothing() throws Exception {
        // Prepares the device without starting a main screen, because each controller below builds
        // its own.
        Device.prepare();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ROTabletMainFragmentActivity.class)
                .putExtra(ROTabletMainFragmentActivity.ARTICLE_ID, "102");
        // Home before the article arrives: its panel is added all the same.
        ActivityController<ROTabletMainFragmentActivity> home = Robolectric.buildActivity(
                ROTabletMainFragmentActivity.class, push).create().start().resume();
        // Pause, save state and stop is the sequence Home causes.
        home.pause().saveInstanceState(new Bundle()).stop();
        // The article that arrives after Home is still added as panel 2.
        assertTrue(Tablet.panel(home.get(), 2) instanceof ROTabletArticleFragment);
        // Back before it arrives: the screen ends without it.
        ActivityController<ROTabletMainFragmentActivity> back = Robolectric.buildActivity(
                ROTabletMainFragmentActivity.class, push).create().start().resume();
        back.get().finish();
        // The screen is finished and then destroyed, as Back does, before the article arrives.
        back.pause().stop().destroy();
        // Looper.idleUntil returns whether Tablet.loaded became true, so the test fails if loading
        // never finished.
        assertTrue(Looper.idleUntil(Tablet::loaded));
    }

    @Test
    public void shareHandsTheTitleAndLinkToAnotherApp() throws Exception {
        open(1);
        main.findViewById(R.id.ArticleShareImageButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the title, a space, the article link and then " #RO".
        assertEquals("Nieuwe brug over de Oude Maas geopend " + BASE + "article/101 #RO",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentsAndBodyLinksOpenAsWebPanels() throws Exception {
        open(1);
        main.findViewById(R.id.ArticleCommentsImageButton).performClick();
        // Comments open as panel 3.
        assertEquals(BASE + "article/101/comments", page(3));

        WebView body = (WebView) main.findViewById(R.id.ArticlePanelBodyWebView);
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, BASE + "page/verkeer"));
        // The body link is not loaded in the body; it opens as panel 3 in place of the comments.
        assertEquals(BASE + "page/verkeer", page(3));
        // The count stays at 3, so the new page panel replaced the comments panel instead of
        // adding one.
        assertEquals(3, Tablet.panels(main));
    }

    private String page(int position) throws Exception {
        // Reads the last URL of the WebView that sits in the panel at the given position.
        return shadowOf((WebView) Tablet.panel(main, position).getView().findViewById(R.id.PanelWebView)).getLastLoadedUrl();
    }

    @Test
    public void theFontSizeButtonsSizeTheBodyWithinItsLimits() throws Exception {
        open(1);
        WebView body = (WebView) main.findViewById(R.id.ArticlePanelBodyWebView);
        // The body starts at font size 16.
        assertEquals(16, body.getSettings().getDefaultFontSize());
        main.findViewById(R.id.ArticleFontSizePlusImageButton).performClick();
        assertEquals(17, body.getSettings().getDefaultFontSize());
        main.findViewById(R.id.ArticleFontSizeMinImageButton).performClick();
        main.findViewById(R.id.ArticleFontSizeMinImageButton).performClick();
        // From 17, one minus gives 16 and a second minus still gives 16, so 16 is the lower limit.
        assertEquals(16, body.getSettings().getDefaultFontSize());
    }

    @Test
    public void theMapOverlayShowsTheMarkerAndOpensMaps() throws Exception {
        open(1);
        main.findViewById(R.id.ArticlePanelLocationImageButton).performClick();
        Activity overlay = Device.next();
        assertTrue(overlay instanceof ROTabletMapFragmentActivity);

        LatLng place = marker((FragmentActivity) overlay);
        assertEquals(51.8131, place.latitude, 1e-9);
        // The marker must be at the article's coordinates, within a tolerance of 1e-9.
        assertEquals(4.6712, place.longitude, 1e-9);

        Tablet.touch(overlay.findViewById(R.id.ActionImageButton), MotionEvent.ACTION_DOWN, 5, 5);
        Intent maps = shadowOf(overlay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The action button opens a maps URL with both coordinates in q and z=12.
        assertEquals("http://maps.google.com/maps?q=51.8131,4.6712&z=12", maps.getDataString());

        // A tap on the map leaves the overlay open, a tap beside it closes it.
        View screen = overlay.getWindow().getDecorView();
        int[] at = new int[2];
        overlay.findViewById(R.id.ArticleMapFragment).getLocationInWindow(at);
        // A touch 20 pixels inside the map's top-left corner in window coordinates must leave the
        // overlay open.
        Tablet.touch(screen, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20);
        assertFalse(overlay.isFinishing());
        Tablet.touch(screen, MotionEvent.ACTION_DOWN, 5, 5);
        // A touch at 5,5, outside the map, closes the overlay.
        assertTrue(overlay.isFinishing());
    }
}
