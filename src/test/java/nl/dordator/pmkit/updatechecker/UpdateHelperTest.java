/*
 * Drives UpdateHelper against a LoopbackServer serving a version text and a download page. A
 * number leads to the download page, whose APK link the dialog's button fetches and hands to the
 * package installer. A store address, other text, or a number whose page has no link only produce
 * a message. ShadowDialog remembers the latest dialog, so it is reset between checks so that each
 * check waits for a fresh one.
 */
package nl.dordator.pmkit.updatechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileInputStream;
import java.time.Duration;

import nl.dordator.pmkit.LoopbackServer;
import nl.dordator.pmkit.Looper;
import nl.dordator.pmkit.PMKitIO;
import nl.dordator.pmkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    /**
     * Starts a check, waits with the package's Looper helper until some dialog exists, and returns
     * the latest one.
     */
    private Dialog check(LoopbackServer server, Activity activity) throws Exception {
        new UpdateHelper(activity, server.url("/versie"), server.url("/download")).checkUpdate();
        assertTrue(Looper.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionCodeOffersTheApkWhichTheButtonDownloadsAndHandsToTheInstaller() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.put("/versie", "2");
        server.put("/download", "<html><a href=\"/ro.apk\">Installeer RO</a></html>");
        server.put("/ro.apk", "APK");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            Dialog dialog = check(server, activity);
            TextView message = dialog.findViewById(R.id.PMKitUpdateMessageDialogMessageTextView);
            assertEquals(activity.getString(R.string.pmkit_update_message), message.getText().toString());
            Button button = dialog.findViewById(R.id.PMKitUpdateMessageDialogButton);

            // The label then moves from downloading, to installing once the file is handed on, to
            // retry a second of looper time later with the button enabled again.
            button.performClick();
            assertEquals(activity.getString(R.string.pmkit_update_button_downloading), button.getText().toString());
            // The installer is started as an activity with the APK MIME type and a file path;
            // reading that file back proves the download landed there.
            assertTrue(Looper.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
            Intent installer = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertEquals("APK", PMKitIO.readInput(new FileInputStream(installer.getData().getPath())));
            assertEquals(activity.getString(R.string.pmkit_update_button_installing), button.getText().toString());

            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(activity.getString(R.string.pmkit_update_button_retry), button.getText().toString());
            assertTrue(button.isEnabled());
            // Three requests in order: the version, the page, then the file the page links to.
            assertEquals("[GET /versie , GET /download , GET /ro.apk ]", server.requests.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aStoreUrlATextOrAnUpdateWithoutItsLinkIsShownAsAMessage() throws Exception {
        LoopbackServer server = new LoopbackServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            server.put("/versie", "https://play.google.com/store/apps/details?id=nl.dordator.ro");
            TextView message = check(server, activity).findViewById(R.id.PMKitUpdateMessageDialogMessageTextView);
            // A store address gives the store message rather than the address itself.
            assertEquals(activity.getString(R.string.pmkit_update_playstore_message, "RO"), message.getText().toString());

            // Without the reset, check would return the previous dialog at once.
            ShadowDialog.reset();
            server.put("/versie", "Onderhoud vannacht");
            Dialog dialog = check(server, activity);
            message = dialog.findViewById(R.id.PMKitUpdateMessageDialogMessageTextView);
            assertEquals("Onderhoud vannacht", message.getText().toString());
            // Plain text is shown as it is, and the button is hidden.
            assertEquals(View.GONE, dialog.findViewById(R.id.PMKitUpdateMessageDialogButton).getVisibility());

            ShadowDialog.reset();
            server.put("/versie", "2");
            // A newer number still shows the update message, but with no link on the page there is
            // nothing to download, so the button is hidden.
            server.put("/download", "<html>Even geduld</html>");
            dialog = check(server, activity);
            message = dialog.findViewById(R.id.PMKitUpdateMessageDialogMessageTextView);
            assertEquals(activity.getString(R.string.pmkit_update_message), message.getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.PMKitUpdateMessageDialogButton).getVisibility());

            // One parser asked of two addresses reads each.
            UpdateParser parser = new UpdateParser();
            assertEquals("2", parser.getMessage(server.url("/versie")));
            assertEquals("<html>Even geduld</html>", parser.getMessage(server.url("/download")));
        } finally {
            server.stop();
        }
    }
}
