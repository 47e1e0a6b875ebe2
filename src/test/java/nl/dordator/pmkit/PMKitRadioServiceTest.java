package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PMKitRadioService bound = Robolectric.buildService(PMKitRadioService.class).create().get();
        final PMKitRadioService service = ((PMKitRadioService.PMKitRadioBinder) bound.onBind(new Intent())).getService();
        final List<Integer> states = new ArrayList<Integer>();
        service.addStateListener(new PMKitRadioService.OnStateChangedListener() {
            @Override
            public void onChangedState(int state) {
                states.add(state);
                if (state == PMKitRadioService.STATE_PREPARED) {
                    service.start();
                }
            }
        });

        service.reset();
        service.setDataSource(stream);
        service.prepareAsync();
        Looper.idleUntil(() -> states.size() >= 3);
        assertEquals(PMKitRadioService.STATE_STARTED, service.getState());
        service.pause();
        service.stop();

        assertEquals("[0, 3, 1, 2, 0]", states.toString());
        assertEquals(PMKitRadioService.STATE_STOPPED, service.getState());
    }
}
