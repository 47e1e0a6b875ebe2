/*
 * Stand-in for the GCM client library (com.google.android.gcm), written from this app's calls.
 * Google's push service is not rebuilt: register() and unregister() end the way that service
 * ends them, in a REGISTRATION broadcast to the app's own receiver, which hands it to the app's
 * intent service.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;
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

    /**
     * The installed package's manifest must declare and use <package>.permission.C2D_MESSAGE, and a
     * receiver of the app must take both push actions.
     */
    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Package not installed: " + packageName, e);
        }
        boolean declared = false;
        for (PermissionInfo declaredPermission : info.permissions == null ? new PermissionInfo[0] : info.permissions) {
            declared |= declaredPermission.name.equals(permission);
        }
        if (!declared) {
            throw new IllegalStateException("The manifest does not declare the permission " + permission);
        }
        if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
            throw new IllegalStateException("The manifest does not use the permission " + permission);
        }
        for (String action : new String[] {ACTION_RECEIVE, ACTION_REGISTRATION}) {
            // Any receiver of the app counts here; the library counts only receivers guarded by
            // com.google.android.c2dm.permission.SEND.
            if (packageManager.queryBroadcastReceivers(new Intent(action).setPackage(packageName), 0).isEmpty()) {
                throw new IllegalStateException("No receiver of " + packageName + " takes " + action);
            }
        }
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        // The stored id is not tied to the app version, so it survives an update; the library
        // returns "" once the app version has changed.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(REGISTRATION_ID, registrationId).commit();
    }

    /** The push service answers with a new registration id for this app. */
    public static void register(Context context, String... senderIds) {
        Intent answer = new Intent(ACTION_REGISTRATION);
        // The senderIds are ignored, and each call makes a new random id, so registering twice
        // gives two different ids.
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
