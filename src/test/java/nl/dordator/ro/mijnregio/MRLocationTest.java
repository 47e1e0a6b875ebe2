/*
 * Tests how the location feed reacts to the device's location state. Each test prepares the device
 * and launches the splash screen by hand, so the LocationManager shadow can be changed before the
 * main screen starts. Running the main looper for R.integer.splash_screen_time then moves the app
 * on to the main screen. The first test turns network location off, follows the hint to the
 * settings and comes back with a simulated fix. The second clears every last known position and
 * checks that the listener added while waiting is gone once the screen is left.
 */
package nl.dordator.ro.mijnregio;

import static nl.dordator.ro.mijnregio.MijnRegio.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import nl.dordator.ro.R;
import nl.dordator.start.Device;

/** The location feed: the position, its province by reverse geocoding, the feed for that place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MijnRegio.class)
public class MRLocationTest {

    @After
    public void leave() {
        Device.leave();
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void withNetworkLocationOffAHintOpensTheSettingsAndBackTheFeedIsForThePosition() throws Exception {
        Device.prepare();
        Activity splash = Device.launch();
        LocationManager location = (LocationManager) splash.getSystemService(Context.LOCATION_SERVICE);
        // The provider is turned off before the splash time passes, so the main screen sees
        // network location off when it starts.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splash_screen_time)));
        Activity main = Device.next();

        // Without network location the news list is hidden and a hint is shown in its place.
        assertEquals(View.GONE, main.findViewById(R.id.PanelNewsListView).getVisibility());
        // The hint shows whole below the panel's title bar, its button tall enough for its label.
        shadowOf(Looper.getMainLooper()).idle();
        View hint = main.findViewById(R.id.HintRelativeLayout);
        TextView button = (TextView) main.findViewById(R.id.HintLocationSettingsButton);
        // The edit button's parent is taken as the news panel's title bar.
        View titleBar = (View) main.findViewById(R.id.NewsPanelActionBarEditImageButton).getParent();
        assertTrue(titleBar.getBottom() <= hint.getTop());
        assertTrue(button.getBottom() <= hint.getHeight()
                && button.getHeight() >= button.getLineHeight() + button.getTotalPaddingTop() + button.getTotalPaddingBottom());
        button.performClick();
        // The hint's button starts the location settings for a result. The test takes that request
        // and answers it below.
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // In the settings the user turns network location on; it finds the device in Werkendam.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location werkendam = new Location(LocationManager.NETWORK_PROVIDER);
        werkendam.setLatitude(51.8108);
        werkendam.setLongitude(4.8939);
        // The fix is dated one second past now, later than any fix taken before it.
        werkendam.setTime(System.currentTimeMillis() + 1000);
        shadowOf(location).simulateLocation(werkendam);
        // Back from the settings, the result code is RESULT_CANCELED. The hint still goes away, so
        // the screen reacts to the return itself and not to the code.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        assertNull(main.findViewById(R.id.HintRelativeLayout));
        // The Werkendam fix gives the province Noord-Brabant, and its feed lacks article 107,
        // which Zuid-Holland's feed has.
        assertEquals("Noord-Brabant 104 110 106 108 101 102 103 105 109", news(main));
    }

    @Test
    public void aScreenClosedBeforeAFixListensForNoPositionAnyMore() throws Exception {
        Device.prepare();
        Activity splash = Device.launch();
        // No position is known yet: the news screen waits for a fix.
        LocationManager location = (LocationManager) splash.getSystemService(Context.LOCATION_SERVICE);
        // Each provider's last known position is set to null, so no position is known and the
        // screen has to wait for a fix.
        for (String provider : location.getAllProviders()) {
            shadowOf(location).setLastKnownLocation(provider, null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splash_screen_time)));
        Device.next();
        shadowOf(Looper.getMainLooper()).idle();
        // While it waits, the screen has exactly one listener registered for updates.
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());

        Device.leave();
        // Leaving the screen removes that listener, even though no fix ever came.
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }
}
