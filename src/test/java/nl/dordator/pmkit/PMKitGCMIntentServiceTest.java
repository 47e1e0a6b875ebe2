package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import nl.dordator.pmkit.gcm.PMKitGCMIntentService;
import nl.dordator.pmkit.gcm.PMKitGCMSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PMKitGCMIntentServiceTest {

    public static class Service extends PMKitGCMIntentService {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onHandleIntent(Intent intent) {
            super.onHandleIntent(intent);
        }

        @Override
        protected void handleMessage(Context context, Intent intent) {
            calls.add("message " + intent.getStringExtra("message"));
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

    /** The device's part: the push service's broadcast reaches the receiver, which starts the service. */
    private void deliverLastBroadcast(Application app, Service service) {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        new GCMBroadcastReceiver().onReceive(app, broadcasts.get(broadcasts.size() - 1));
        service.onHandleIntent(shadowOf(app).getNextStartedService());
    }

    @Test
    public void registrationStoresTheIdOnceAndUnregistrationClearsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(Service.class).create().get();
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        GCMRegistrar.register(app, "sender");
        deliverLastBroadcast(app, service);
        String id = GCMRegistrar.getRegistrationId(app);
        assertEquals(id, PMKitGCMSharedPreferences.getRegistrationId(app));
        service.updateRegistrationId(app, id);

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Nieuws");
        new GCMBroadcastReceiver().onReceive(app, push);
        service.onHandleIntent(shadowOf(app).getNextStartedService());

        GCMRegistrar.unregister(app);
        deliverLastBroadcast(app, service);
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        assertNull(PMKitGCMSharedPreferences.getRegistrationId(app));
        assertEquals("[registered " + id + ", message Nieuws, unregistered " + id + "]", service.calls.toString());
    }
}
