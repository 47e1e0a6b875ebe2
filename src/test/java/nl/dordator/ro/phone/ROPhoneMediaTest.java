/*
 * Drives the radio and tv media screens and the video screen through Robolectric. It checks that a
 * picked stream starts the radio service, and that the service's state follows play, stop and the
 * end of the stream. It also checks that the volume slider and the music stream volume follow each
 * other, and that a single tv or video item goes to an outside player as an ACTION_VIEW intent.
 * Most tests open screens from the main activity that Device.start returns, using Phone.open, and
 * then wait with idleUntil, because loading and service binding finish only after the looper has
 * run. Tests that swap the served media list with Phone.serve stop that server in a finally block,
 * so later tests get the default answers again.
 */
package nl.dordator.ro.phone;

import static nl.dordator.ro.phone.Phone.idleUntil;
import static nl.dordator.ro.phone.Phone.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import nl.dordator.pmkit.PMKitRadioService;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROMediaParser;
import nl.dordator.ro.base.RORadioService;
import nl.dordator.ro.models.MediaElement;
import nl.dordator.start.Device;

/** The media screen's stream picker and radio player, and the single videos of the tv and video items. */
@RunWith(RobolectricTestRunner.class)
public class ROPhoneMediaTest {

    /**
     * JUnit runs this after every test, so Device.leave is called even when an assertion has
     * failed.
     */
    @After
    public void leave() {
        Device.leave();
    }

    @Test
    public void theRadioPlaysThePickedStreamStopsAndSetsTheVolume() throws Exception {
        // Every Phone.open below starts from this main activity, so the drawer used is the one it
        // built.
        Activity main = Device.start();
        // The cast depends on the radio type opening ROPhoneMediaFragmentActivity, which the
        // drawer test's table in ROPhoneNewsTest also expects.
        final ROPhoneMediaFragmentActivity media = (ROPhoneMediaFragmentActivity) Phone.open(main, "Radio");
        // A visible stream prompt means the list has loaded and no stream is picked yet, which is
        // the state the volume-key check needs.
        idleUntil(() -> media.findViewById(R.id.RadioSelectStreamTextView).getVisibility() == View.VISIBLE);
        // Before a pick, the window takes a volume key as on any screen: the system's volume control.
        View window = media.getWindow().getDecorView();
        // The down event is sent first so that the up event on the next line completes a whole key
        // press.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));

        // The picker opens by itself; the user picks the second stream.
        Phone.action(media, R.id.menu_radio).getItemData().getSubMenu().performIdentifierAction(501, 0);
        // The service is taken only after the pick, and this same object is polled for state and
        // index for the rest of the test.
        final RORadioService radio = media.getRadioService();
        // Runs any queued fragment transactions now, so the views looked up next are the ones that
        // exist after the pick.
        media.getSupportFragmentManager().executePendingTransactions();
        // The progress bar is checked straight after the pick, while the stream is still starting.
        assertEquals(View.VISIBLE, media.findViewById(R.id.RadioProgressBar).getVisibility());
        idleUntil(() -> radio.getState() == PMKitRadioService.STATE_STARTED);
        // Index 1 is the second stream in zero-based counting, which is the stream the pick chose.
        assertEquals(1, radio.getIndex());
        // Once the service reports STATE_STARTED, both the progress bar and the prompt must be
        // gone.
        assertEquals(View.GONE, media.findViewById(R.id.RadioProgressBar).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.RadioSelectStreamTextView).getVisibility());
        // The radio's index is not one of the tv list's: the tv's single stream still goes to its player.
        final Activity tv = Phone.open(main, "TV");
        // The tv screen finishes itself after handing its one stream on, so waiting for
        // isFinishing waits for that hand-off.
        idleUntil(tv::isFinishing);
        // The started intent must carry the tv's own stream, not anything picked by the radio's
        // index 1.
        assertEquals("http://127.0.0.1:8765/stream/tv.mp4", started().getDataString());

        // A click while playing stops the radio, and the state is read right after the click with
        // no idling, so the stop takes effect at once.
        media.findViewById(R.id.RadioPlayImageButton).performClick();
        assertEquals(PMKitRadioService.STATE_STOPPED, radio.getState());

        AudioManager audio = (AudioManager) media.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) media.findViewById(R.id.SeekBarRadioPlayer);
        // The slider's range is the whole music stream range, so one slider step is one volume
        // step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        // Setting the slider to 3 must set the system volume to 3 at once.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Changes the volume outside the slider, so the next key press shows how the slider
        // catches up.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // The volume is 5 and the slider shows 5, not 6, after a volume-up key: the slider takes
        // the current volume rather than adding a step to its own value.
        assertEquals(5, volume.getProgress());

        // Played to its end, the stream has ended: the screen opened again offers the streams anew.
        media.findViewById(R.id.RadioPlayImageButton).performClick();
        // A second click starts the stream again from the stopped state.
        idleUntil(() -> radio.getState() == PMKitRadioService.STATE_STARTED);
        // Moves the main looper's clock on by a minute, which the next assertion needs to carry
        // the stream to its end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(PMKitRadioService.STATE_COMPLETED, radio.getState());
        // After STATE_COMPLETED, opening the screen again must show the prompt, not resume the
        // ended stream.
        final Activity again = Phone.open(main, "Radio");
        idleUntil(() -> again.findViewById(R.id.RadioSelectStreamTextView).getVisibility() == View.VISIBLE);
    }

    /** The radio screen as the drawer opens it, held by the test to recreate it or leave it with Back. */
    private static ActivityController<ROPhoneMediaFragmentActivity> radio() {
        // Uses the same type and url extras that the drawer passes on, and setup runs the screen
        // from create through resume.
        return Robolectric.buildActivity(ROPhoneMediaFragmentActivity.class, new Intent().putExtra("type", "radio")
                .putExtra("url", "http://127.0.0.1:8765/media/radio")).setup();
    }

    @Test
    public void theRadioScreenRecreatedOrOpenedAgainOnItsStreamStopsItAndPlaysItOnce() throws Exception {
        // The result is not kept, because this test builds its radio screen itself through the
        // controller.
        Device.start();
        ActivityController<ROPhoneMediaFragmentActivity> screen = radio();
        // Picks the same submenu item as the first test, so the same stream starts.
        Phone.action(screen.get(), R.id.menu_radio).getItemData().getSubMenu().performIdentifierAction(501, 0);
        final RORadioService radio = screen.get().getRadioService();
        idleUntil(() -> radio.getState() == PMKitRadioService.STATE_STARTED);
        // Ended in the background and recreated, the screen restores its radio part before it has bound the service.
        screen.recreate();
        // After recreate, the controller holds the new instance, and it is ended fully before a
        // second screen is built.
        screen.pause().stop().destroy();

        final ActivityController<ROPhoneMediaFragmentActivity> again = radio();
        // The radio fragment in the container shows that the new screen found the service already
        // on its stream.
        idleUntil(() -> again.get().getSupportFragmentManager().findFragmentById(R.id.Container) instanceof ROPhoneRadioFragment);
        View button = again.get().findViewById(R.id.RadioPlayImageButton);
        button.performClick();
        // The first click on the new screen stops the service that the old screen started, so both
        // screens reach one shared service object.
        assertEquals(PMKitRadioService.STATE_STOPPED, radio.getState());
        // An array is used because a lambda may only capture effectively final locals, and its
        // element can still be changed.
        final int[] starts = {0};
        // Only changes to STATE_STARTED add one, so stops or other states leave the count as it
        // is.
        radio.addStateListener(state -> starts[0] += state == PMKitRadioService.STATE_STARTED ? 1 : 0);
        button.performClick();
        idleUntil(() -> radio.getState() == PMKitRadioService.STATE_STARTED);
        // Exactly one start after one click means the new screen did not start the stream twice.
        assertEquals(1, starts[0]);
        again.pause().stop().destroy();
    }

    @Test
    public void aMediaEntryWithoutALinkIsLeftOutAndAPhoneLinkServesTheTablet() {
        // The first entry has no link at all, and the second has only an androidLink.
        List<?> media = (List<?>) new ROMediaParser().parse(
                "[{\"name\": \"RO Radio\"}, {\"name\": \"RO Klassiek\", \"androidLink\": \"http://127.0.0.1:8765/stream/klassiek.mp3\"}]");
        // The entry without a link is dropped, so one element is left.
        assertEquals(1, media.size());
        // Asking the kept element for the tablet platform returns the phone link, since no tablet
        // link was given.
        assertEquals("http://127.0.0.1:8765/stream/klassiek.mp3", ((MediaElement) media.get(0)).getPlatform("tablet").getMediaLink());
    }

    private static long logged(String tag, String message) {
        // Matching on endsWith lets the log text before the message vary.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.endsWith(message)).count();
    }

    @Test
    public void emptyListsOpenNothingAndEndTheirLoading() throws Exception {
        Activity main = Device.start();
        // Every path under /media/ answers with an empty JSON array, which affects both the radio
        // and the video lists.
        HttpServer server = Phone.serve("/media/", "[]");
        try {
            Phone.open(main, "Radio");
            // With an empty list nothing opens, so a single setMediaElements() log line is the
            // only sign that the radio screen handled the list.
            idleUntil(() -> logged(ROPhoneMediaFragmentActivity.TAG, "setMediaElements()") == 1);
            final Activity video = Phone.open(main, "Video");
            // The video screen's loading panel must be hidden even though the list brought
            // nothing.
            idleUntil(() -> video.findViewById(R.id.PanelProgressBarRelativeLayout).getVisibility() == View.GONE);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aSingleRadioStreamThatPlaysOpensOnce() throws Exception {
        Activity main = Device.start();
        // Serves one audio element, so there is nothing to pick.
        HttpServer server = Phone.serve("/media/radio", "[{\"name\": \"RO Radio\", \"type\": \"audio\", "
                + "\"android\": {\"audioLink\": \"http://127.0.0.1:8765/stream/radio.mp3\"}}]");
        try {
            final RORadioService radio = ((ROPhoneMediaFragmentActivity) Phone.open(main, "Radio")).getRadioService();
            // The one stream starts without any pick.
            idleUntil(() -> radio.getState() == PMKitRadioService.STATE_STARTED);
            Phone.open(main, "Radio");
            idleUntil(() -> logged("Tracker", "view: Media/Radio/RO Radio") > 1);
            // Each open logs one view, so waiting for more than one and then asserting exactly two
            // shows that neither open logged a second view.
            assertEquals(2, logged("Tracker", "view: Media/Radio/RO Radio"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aVideoArrivingAfterItsScreenWasLeftOpensNothing() throws Exception {
        Device.start();
        Phone.answerAfterLeaving(ROPhoneVideoFragmentActivity.class, "/video",
                "[{\"name\": \"RO TV\", \"androidLink\": \"http://127.0.0.1:8765/stream/tv.mp4\"}]");
        // No started intent means the late answer opened no player.
        assertNull(started());
    }

    @Test
    public void aSingleTvStreamGoesToAPlayerApp() throws Exception {
        final Activity media = Phone.open(Device.start(), "TV");
        idleUntil(media::isFinishing);
        Intent player = started();
        // The tv stream goes out as ACTION_VIEW with its URL as data and video/mp4 as its type.
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://127.0.0.1:8765/stream/tv.mp4", player.getDataString());
        assertEquals("video/mp4", player.getType());
    }

    @Test
    public void theVideoScreensSingleVideoGoesToAPlayerApp() throws Exception {
        final Activity video = Phone.open(Device.start(), "Video");
        assertTrue(video instanceof ROPhoneVideoFragmentActivity);
        idleUntil(video::isFinishing);
        Intent player = started();
        assertEquals("http://127.0.0.1:8765/stream/video.mp4", player.getDataString());
        assertEquals("video/*", player.getType());
    }
}
