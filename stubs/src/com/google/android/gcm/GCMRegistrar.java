/*
 * Stand-in for the GCM client library (com.google.android.gcm), written from this app's calls.
 * Google's push service is not rebuilt: register() and unregister() end the way that service
 * ends them, in a REGISTRATION broadcast to the app's own receiver, which hands it to the app's
 * intent service.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFS = "com.google.android.gcm";
    static final String REGISTRATION_ID = "regId";

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private GCMRegistrar() {
    }

    /** Every host device of this stand-in can receive pushes. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is checked by the build, not at run time. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(REGISTRATION_ID, registrationId).commit();
    }

    /** The push service answers with a new registration id for this app. */
    public static void register(Context context, String... senderIds) {
        Intent answer = new Intent(ACTION_REGISTRATION);
        answer.putExtra(EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID().toString().replace("-", ""));
        deliver(context, answer);
    }

    /** The push service confirms that this app no longer receives pushes. */
    public static void unregister(Context context) {
        Intent answer = new Intent(ACTION_REGISTRATION);
        answer.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        deliver(context, answer);
    }

    private static void deliver(Context context, Intent answer) {
        answer.setPackage(context.getPackageName());
        answer.addCategory(context.getPackageName());
        context.sendBroadcast(answer);
    }
}
