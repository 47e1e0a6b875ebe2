/*
 * Opens the tablet's about panel in a large landscape configuration and checks the calls the app
 * makes into its WebView once the page has finished. It also checks what the page's JavaScript
 * bridge does when breaking news is switched on. No script runs here, so a shadow records every
 * loadUrl to compare the javascript: calls in order, and the bridge method is called by
 * reflection.
 */
package nl.dordator.ro.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import nl.dordator.ro.R;
import nl.dordator.ro.base.ROAboutFragment;
import nl.dordator.start.Device;

/** The tablet's about panel: what the app hands its page, and the page's breaking-news switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ROAboutFragmentTest {

    /**
     * JUnit runs this after every test, so Device.leave is called even when an assertion has
     * failed.
     */
    @After
    public void leave() {
        Device.leave();
    }

    /** A WebView that keeps every URL it is asked to load: the page's scripts run in no WebView here. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static and lives as long as the class, so a test clears it before the calls
         * it wants to see.
         */
        static final List<String> LOADED = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            LOADED.add(url);
            // Passes the call on to ShadowWebView after recording it, so getLastLoadedUrl still
            // works.
            super.loadUrl(url);
        }
    }

    private static WebView about(Activity main) throws Exception {
        Tablet.tap(main, "Over deze app");
        // The tapped row must put ROAboutFragment in panel 1, and its WebView is then found on the
        // main activity.
        assertTrue(Tablet.panel(main, 1) instanceof ROAboutFragment);
        return (WebView) main.findViewById(R.id.PanelWebView);
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void thePageGetsVersionBuildDeviceAndTheBreakingNewsState() throws Exception {
        WebView page = about(Device.start());
        assertEquals("http://127.0.0.1:8765/page/about", shadowOf(page).getLastLoadedUrl());

        // Clears the first page load so that only the calls made by onPageFinished are compared.
        RecordingWebView.LOADED.clear();
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The four calls must come in this order: version, build, device from the Build fields,
        // and breaking news still off.
        assertEquals(Arrays.asList("javascript:setInformation('version', '1.0 Tablet');",
                "javascript:setInformation('build', '1');",
                "javascript:setInformation('device', '" + Build.MANUFACTURER + " " + Build.MODEL + "');",
                "javascript:setBreaking(false);"), RecordingWebView.LOADED);
    }

    @Test
    public void thePagesSwitchRegistersForBreakingNews() throws Exception {
        Activity main = Device.start();
        // Gets the object the app registered under the name Android, the bridge that the page's
        // switch calls.
        Object android = shadowOf(about(main)).getJavascriptInterface("Android");
        Method enableBreaking = android.getClass().getMethod("enableBreaking", boolean.class);
        // setAccessible allows the reflective call even when the bridge's class is not public.
        enableBreaking.setAccessible(true);

        enableBreaking.invoke(android, true);
        assertEquals(main.getString(R.string.breaking_enabled), ShadowToast.getTextOfLatestToast());
        // Switching on must show the breaking_enabled toast and end with a broadcast that carries
        // registration_id.
        assertTrue(lastBroadcast().hasExtra("registration_id"));
    }

    /** The GCM stand-in's answer, sent as Google's push service would. */
    private static Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, and it must have the REGISTRATION action.
        Intent answer = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", answer.getAction());
        return answer;
    }
}
