/*
 * Handles GCM callbacks for the app: it registers and unregisters the device with the app's
 * server, turns push messages into notifications, and reports errors as toasts. Registration and
 * unregistration go through a GCMRegistrationHelper whose listener maps the server reply to a
 * toast; a successful unregistration also stores "0" as the registration id. Toasts are posted to
 * the main looper so they show on the UI thread. A tapped notification opens the main screen, plus
 * the article screen on phones, for the pushed article id.
 */
package nl.dordator.ro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitResponse;
import nl.dordator.pmkit.gcm.PMKitGCMIntentService;
import nl.dordator.pmkit.gcm.PMKitGCMSharedPreferences;
import nl.dordator.ro.base.GCMRegistrationHelper;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.phone.ROPhoneArticleFragmentActivity;
import nl.dordator.ro.phone.ROPhoneMainFragmentActivity;
import nl.dordator.ro.tablet.ROTabletMainFragmentActivity;

public class GCMIntentService extends PMKitGCMIntentService {
    public static final String TAG = "GCMIntentService";

    /**
     * Extra keys that handleMessage reads from the push payload.
     */
    private static String NOTIFICATION_MESSAGE = "message";
    private static String NOTIFICATION_ARTICLE_ID = "articleid";

    @Override
    protected void handleRegistration(Context context, String registrationId) {
        PMKit.log(TAG, "handleRegistration()");

        try {
            // Algorithm and provider exceptions raised while building the helper or registering
            // are only logged, so the user sees no toast in that case.
            GCMRegistrationHelper helper = new GCMRegistrationHelper(GCMRegistrationHelper
                    .getBaseURL(context));
            helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {
                @Override
                public void onHelperResult(Object result) {
                    // A PMKitResponse counts as success only when its status is exactly "OK". An
                    // Exception delivered as a result also shows the failure toast, and any other
                    // result type is ignored.
                    if (result instanceof PMKitResponse) {
                        PMKitResponse response = (PMKitResponse) result;
                        if (response.getStatus().equals("OK")) {
                            showToast(getString(R.string.gcm_registration_registered));
                        } else {
                            showToast(getString(R.string.gcm_registration_failed));
                            PMKit.log(TAG, "registration failed: " + response.getMessage());
                        }
                    } else if (result instanceof Exception) {
                        showToast(getString(R.string.gcm_registration_failed));
                        PMKit.printStackTrace((Exception) result);
                    }
                }

                @Override
                public void onHelperException(Exception exception) {
                    showToast(getString(R.string.gcm_registration_failed));
                }
            });
            helper.register(registrationId, context.getPackageName());
        } catch (NoSuchAlgorithmException e) {
            PMKit.printStackTrace(e);
        } catch (NoSuchProviderException e) {
            PMKit.printStackTrace(e);
        }
    }

    private void showToast(final String message) {
        PMKit.log(TAG, "showToast()");
        PMKit.log(TAG, "message: " + message);

        // Posting to the main looper means the Toast is created on the UI thread, whichever thread
        // calls showToast.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void handleUnregistration(final Context context, String registrationId) {
        PMKit.log(TAG, "handleUnregistration()");

        try {
            GCMRegistrationHelper helper = new GCMRegistrationHelper(GCMRegistrationHelper
                    .getBaseURL(context));
            helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {
                @Override
                public void onHelperResult(Object result) {
                    if (result instanceof PMKitResponse) {
                        PMKitResponse response = (PMKitResponse) result;
                        if (response.getStatus().equals("OK")) {
                            // Stored only after the server confirms, so a failed unregistration
                            // leaves the old id in preferences.
                            PMKitGCMSharedPreferences.setRegistrationId(context, "0");

                            showToast(getString(R.string.gcm_registration_unregistered));
                        } else {
                            showToast(getString(R.string.gcm_registration_unregister_failed));
                            PMKit.log(TAG, "unregistration failed: " + response.getMessage());
                        }
                    } else if (result instanceof Exception) {
                        showToast(getString(R.string.gcm_registration_unregister_failed));
                        PMKit.printStackTrace((Exception) result);
                    }

                }

                @Override
                public void onHelperException(Exception exception) {
                    showToast(getString(R.string.gcm_registration_unregister_failed));
                }
            });
            helper.unregister(registrationId, context.getPackageName());
        } catch (NoSuchAlgorithmException e) {
            PMKit.printStackTrace(e);
        } catch (NoSuchProviderException e) {
            PMKit.printStackTrace(e);
        }
    }

    @Override
    protected void handleMessage(Context context, Intent intent) {
        PMKit.log(TAG, "handleMessage()");

        // Both extras are read as strings; the article id must be a decimal number because
        // createNotification parses it.
        String message = intent.getExtras().getString(NOTIFICATION_MESSAGE);
        String articleId = intent.getExtras().getString(NOTIFICATION_ARTICLE_ID);

        PMKit.log(TAG, "id: " + articleId + " message: " + message);

        createNotification(getApplicationContext(), message, articleId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        PMKit.log(TAG, "onError()");

        String message = errorId;
        // Known GCM error codes get a localized text; any other code is shown to the user as the
        // raw id.
        if (errorId.equals("SERVICE_NOT_AVAILABLE")) {
            message = getString(R.string.gcm_error_service_not_available);
        } else if (errorId.equals("ACCOUNT_MISSING")) {
            message = getString(R.string.gcm_error_account_missing);
        } else if (errorId.equals("AUTHENTICATION_FAILED")) {
            message = getString(R.string.gcm_error_authentication_failed);
        } else if (errorId.equals("INVALID_SENDER")) {
            message = getString(R.string.gcm_error_invalid_sender);
        } else if (errorId.equals("PHONE_REGISTRATION_ERROR")) {
            message = getString(R.string.gcm_error_phone_registration_error);
        } else if (errorId.equals("INVALID_PARAMETERS")) {
            message = getString(R.string.gcm_error_invalid_parameters);
        }

        showToast(message);

        // The parent's handling still runs after the toast has been queued.
        super.onError(context, errorId);
    }

    private void createNotification(Context context, String message, String articleID) {
        PMKit.log(TAG, "createNotification()");

        // The parsed id is both the notification id and the PendingIntent request code. For
        // example, two pushes for article 42 both use 42, so the second replaces the first
        // notification, while article 43 gets its own. A non-numeric or missing id throws
        // NumberFormatException here.
        int id = Integer.parseInt(articleID);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_status_breaking);
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
        mBuilder.setContentText(message);
        // The sound is referenced by an android.resource URI built from the package name and the
        // raw resource id.
        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/"
                + R.raw.notification));
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher));
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);

        Intent resultIntent;
        // Tablets open the main activity with the article id. Phones get the main activity as the
        // back-stack base and the article activity on top, both carrying the id.
        if (RO.isTabletPlatform(context)) {
            resultIntent = new Intent(this, ROTabletMainFragmentActivity.class);
        } else {
            resultIntent = new Intent(this, ROPhoneMainFragmentActivity.class);
        }
        resultIntent.putExtra("article-id", articleID);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        if (RO.isPhonePlatform(this)) {
            Intent intent = new Intent(this, ROPhoneArticleFragmentActivity.class);
            intent.putExtra("article-id", articleID);
            stackBuilder.addNextIntent(intent);
        }
        // One request code per article, so an older notification keeps its own article id.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // With FLAG_UPDATE_CURRENT, a repeat push for the same article refreshes the extras of the
        // existing PendingIntent instead of creating a new one.
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }
}
