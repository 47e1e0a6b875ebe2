/*
 * Drives PMKitRadioService through the binder it returns, against Robolectric's fake MediaPlayer,
 * and records every state change a listener hears. The listener calls start when told of prepared,
 * so one prepareAsync runs through to playing; pause and stop are then called by hand. A second
 * prepare plays the stream again until its scheduled server error. Removing the listener keeps the
 * last reset out of the record.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PMKitRadioServiceTest {

    @Test
    public void theBoundServicePlaysPausesAndStopsAndReportsEachState() throws Exception {
        String stream = "http://127.0.0.1/radio.mp3";
        // The fake media lasts 60000 ms and prepares with no delay; the error scheduled 1000 ms in
        // fails playback one second after it starts.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), media);
        PMKitRadioService bound = Robolectric.buildService(PMKitRadioService.class).create().get();
        final PMKitRadioService service = ((PMKitRadioService.PMKitRadioBinder) bound.onBind(new Intent())).getService();
        final List<Integer> states = new ArrayList<Integer>();
        PMKitRadioService.OnStateChangedListener listener = new PMKitRadioService.OnStateChangedListener() {
            @Override
            public void onChangedState(int state) {
                // Each state told is the service's own, but for prepared, which only starts it.
                states.add(state == PMKitRadioService.STATE_PREPARED ? state : service.getState());
                if (state == PMKitRadioService.STATE_PREPARED) {
                    service.start();
                }
            }
        };
        service.addStateListener(listener);

        service.reset();
        service.setDataSource(stream);
        service.prepareAsync();
        // Looper here is the package's helper, not android.os.Looper; the wait ends once three
        // state changes have been recorded.
        Looper.idleUntil(() -> states.size() >= 3);
        assertEquals(PMKitRadioService.STATE_STARTED, service.getState());
        service.pause();
        service.stop();

        assertEquals("[0, 3, 1, 2, 0]", states.toString());
        assertEquals(PMKitRadioService.STATE_STOPPED, service.getState());

        // Played again, the stream fails after a second: an error, and with it the end.
        service.prepareAsync();
        Looper.idleUntil(() -> service.getState() == PMKitRadioService.STATE_STARTED);
        // Advancing the main looper's clock by one second reaches the scheduled error; the two
        // entries after prepared and started come from it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[0, 3, 1, 2, 0, 3, 1, 9, 4]", states.toString());

        // A listener taken off hears no more.
        service.removeStateListener(listener);
        // A reset would otherwise add an entry, so the count staying at nine proves the removal.
        service.reset();
        assertEquals(9, states.size());
    }
}
