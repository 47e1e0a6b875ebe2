/*
 * Runs the app end to end with the Device and ContentServer helpers to check breaking news. A push
 * is simulated by broadcasting the receive intent to the app and running pending services, after
 * which the notification is looked up. Opening a notification sends its content intent, and the
 * started activities are taken in order with Device.next. Tablet cases switch Robolectric's
 * qualifiers to a large landscape screen, and Device.leave runs after every test.
 */
package nl.dordator.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.dordator.pmkit.Looper;
import nl.dordator.pmkit.gcm.PMKitGCMSharedPreferences;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.phone.ROPhoneMainFragmentActivity;
import nl.dordator.server.ContentServer;
import nl.dordator.start.Device;

/** Breaking news: the opt-in on the first start, push messages and their notifications, unregistering. */
@RunWith(RobolectricTestRunner.class)
public class BreakingNewsTest {

    /**
     * Qualifiers for a 1280 by 800 dp landscape screen with smallest width 800 dp, large enough
     * for the tablet layout.
     */
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    @After
    public void leave() {
        Device.leave();
    }

    /** The push service delivers a message: a RECEIVE broadcast to the app's receiver. */
    private static Notification push(String message, String articleId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is aimed at the app's package with its package as category, carrying the
        // message text and the article id as extras.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("message", message).putExtra("articleid", articleId));
        // Pending services are run so the notification has been posted before it is looked up.
        Device.runServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the article id as a number, so each article keeps its own
        // notification and a later push does not replace an earlier one.
        return shadowOf(manager).getNotification(Integer.parseInt(articleId));
    }

    private static void answerOptIn(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Device.runServices();
    }

    private static boolean toastSays(int text) {
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives false instead of failing while the title view is not yet in the layout, so it can be
     * polled until the article has loaded.
     */
    private static boolean shows(Activity activity, String title) {
        TextView view = (TextView) activity.findViewById(R.id.ArticlePanelTitleTextView);
        return view != null && title.equals(view.getText().toString());
    }

    @Test
    public void yesOnTheFirstStartRegistersWithTheServer() throws Exception {
        Activity main = Device.start();
        answerOptIn(DialogInterface.BUTTON_POSITIVE);

        // The token the push library holds must be the one the app saved, and the server must have
        // it under the app's package.
        String token = GCMRegistrar.getRegistrationId(main);
        assertEquals(token, PMKitGCMSharedPreferences.getRegistrationId(main));
        assertTrue(Looper.idleUntil(() -> toastSays(R.string.gcm_registration_registered)));
        assertEquals(main.getPackageName(), ContentServer.start().getRegistrations().get(token));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void noOnTheFirstStartIsRememberedAndNotAskedAgain() throws Exception {
        Activity main = Device.start();
        Dialog optIn = ShadowDialog.getLatestDialog();
        answerOptIn(DialogInterface.BUTTON_NEGATIVE);
        // A refusal is saved as the registration id 0, and the push library holds no registration.
        assertEquals("0", PMKitGCMSharedPreferences.getRegistrationId(main));

        Device.start();
        // The same dialog is still the latest, so the second start did not ask again.
        assertSame(optIn, ShadowDialog.getLatestDialog());
        assertEquals("", GCMRegistrar.getRegistrationId(main));
    }

    @Test
    public void onThePhoneANotificationOpensItsOwnArticleOverTheMainScreenOrSaysNotFound() throws Exception {
        // The push starts the app's process: no splash runs.
        Device.prepare();
        Notification older = push("Veerpont vaart weer", "102");
        Notification newer = push("Derby gewonnen", "104");
        assertEquals("Veerpont vaart weer", shadowOf(older).getContentText());

        // Sending the content intent starts two activities in turn: the article screen, then the
        // phone main screen.
        older.contentIntent.send();
        final Activity article = Device.next();
        assertTrue(Looper.idleUntil(() -> shows(article, "Veerpont Zwijndrecht vaart weer")));
        assertTrue(Device.next() instanceof ROPhoneMainFragmentActivity);

        // 104 is an article of another section than the first.
        newer.contentIntent.send();
        Device.next();
        assertTrue(Looper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && RuntimeEnvironment.getApplication().getString(R.string.breaking_article_not_found).equals(
                        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString())));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void onTheTabletANotificationOpensItsArticlePanel() throws Exception {
        Device.prepare();
        push("Veerpont vaart weer", "102").contentIntent.send();

        final Activity main = Device.next();
        // On the tablet the article opens as a panel inside the main activity, so the title is
        // sought there.
        assertTrue(Looper.idleUntil(() -> shows(main, "Veerpont Zwijndrecht vaart weer")));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void theAboutPagesSwitchUnregistersFromTheServer() throws Exception {
        Activity main = Device.start();
        answerOptIn(DialogInterface.BUTTON_POSITIVE);
        String token = GCMRegistrar.getRegistrationId(main);
        // The app has its answer, so its toast cannot come after the one of unregistering.
        assertTrue(Looper.idleUntil(() -> toastSays(R.string.gcm_registration_registered)));
        assertTrue(ContentServer.start().getRegistrations().containsKey(token));

        // Every menu entry of type about is clicked, then the main looper runs so the about page's
        // WebView and its bridge are in place.
        ListView menu = (ListView) main.findViewById(R.id.ROMenuPanelListView);
        for (int i = 0; i < menu.getCount(); i++) {
            if ("about".equals(((MenuItem) menu.getItemAtPosition(i)).getType())) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The page's script calls its switch through the bridge.
        Object page = shadowOf((WebView) main.findViewById(R.id.PanelWebView)).getJavascriptInterface("Android");
        // setAccessible lets the reflective call through even if the bridge object's class is not
        // public; passing false turns the switch off.
        Method enableBreaking = page.getClass().getMethod("enableBreaking", boolean.class);
        enableBreaking.setAccessible(true);
        enableBreaking.invoke(page, false);
        // Pending services run so the unregistering reaches the server before the checks.
        Device.runServices();

        assertTrue(Looper.idleUntil(() -> toastSays(R.string.gcm_registration_unregistered)));
        // Unregistering saves the same 0 id as a refusal, and the server no longer holds the
        // token.
        assertEquals("0", PMKitGCMSharedPreferences.getRegistrationId(main));
        assertFalse(ContentServer.start().getRegistrations().containsKey(token));
    }
}
