/*
 * Tests that PMKitGCMIntentService.updateRegistrationId calls handleRegistration only when the id
 * changes. The Service subclass records each hook call as a string, so the log shows which hooks
 * ran and with which id.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import nl.dordator.pmkit.gcm.PMKitGCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PMKitGCMIntentServiceTest {

    /**
     * Static, so it can be instantiated without an outer test object. Each hook appends one entry
     * to calls instead of doing real work.
     */
    public static class Service extends PMKitGCMIntentService {
        final List<String> calls = new ArrayList<String>();

        @Override
        protected void handleMessage(Context context, Intent intent) {
            calls.add("message");
        }

        @Override
        protected void handleRegistration(Context context, String regId) {
            calls.add("registered " + regId);
        }

        @Override
        protected void handleUnregistration(Context context, String regId) {
            calls.add("unregistered " + regId);
        }
    }

    @Test
    public void theSameRegistrationIdTwiceIsHandledOnce() {
        Context app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(Service.class).create().get();
        service.updateRegistrationId(app, "id");
        // The second call with the same id must not reach handleRegistration again.
        service.updateRegistrationId(app, "id");
        assertEquals("[registered id]", service.calls.toString());
    }
}
