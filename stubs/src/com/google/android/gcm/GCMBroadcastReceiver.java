/*
 * Stand-in for the GCM client library's receiver: hands every push intent (REGISTRATION and
 * RECEIVE) to the app's intent service, <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setPackage(null);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // Started without the wake lock that the library holds for the service, and no result code
        // is set.
        context.startService(service);
    }
}
