/*
 * Subclasses the GCM library's broadcast receiver under this app's package and adds only a log
 * tag.
 */
package nl.dordator.ro;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
    public static final String TAG = "GCMBroadcastReceiver";
    
}
