/*
 * Covers the opt-in dialog that PMKit.enabledNotifications shows. Yes leads to a broadcast
 * carrying a registration id. No is stored, sends nothing and keeps a second call from showing
 * another dialog.
 */
package nl.dordator.pmkit.gcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PMKitGCMDialogTest {

    /**
     * Shows the dialog, presses the given button, then runs the main looper so work the click
     * posted is done before the caller checks; returns the dialog for identity checks.
     */
    private AlertDialog answer(Activity activity, int button) {
        PMKit.enabledNotifications(activity, "sender");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private Intent lastBroadcast(Activity activity) {
        // Robolectric records every broadcast the application sent; the last one is taken.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void yesRegistersWithThePushService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        answer(activity, AlertDialog.BUTTON_POSITIVE);
        // Only the presence of the id is checked, not its value.
        assertNotNull(lastBroadcast(activity).getStringExtra("registration_id"));
    }

    @Test
    public void noIsRememberedAndNotAskedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = answer(activity, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(PMKitSharedPreferences.notificationsEnabled(activity));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());

        PMKit.enabledNotifications(activity, "sender");
        // The latest dialog is still the first one, so the second call showed none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
