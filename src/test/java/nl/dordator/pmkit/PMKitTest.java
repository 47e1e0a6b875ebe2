/*
 * Checks PMKit's version text, which names the release type once beta is set, and the device
 * configuration that PMKit.log writes under PMKitLog's tag while logging is enabled.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PMKitTest {

    @Test
    public void theVersionTextNamesTheReleaseTypeAndTheLogDescribesTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        PMKit.setReleaseType(PMKit.BETA_NAME);
        assertEquals(PMKit.BETA, PMKit.getReleaseType());
        assertEquals("version: 1.0 beta\nbuild: 1", PMKit.getVersionInfo(context));

        // Logging is switched back off in finally, even if log throws, so the shared setting does
        // not reach other tests.
        PMKit.setLogEnabled(true);
        try {
            PMKit.log(context, PMKitLog.DEVICE_CONFIG);
        } finally {
            PMKit.setLogEnabled(false);
        }
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PMKitLog.TAG)) {
            lines.add(item.msg);
        }
        // The expected lines are those of Robolectric's default portrait, medium-density screen.
        assertEquals("[Orientation: portrait, ScreenHeightDp: 470, ScreenWidthDp: 320, SmallestScreenWidthDp: 320,"
                + " Density: medium, Density: 1.0]", lines.toString());
    }
}
