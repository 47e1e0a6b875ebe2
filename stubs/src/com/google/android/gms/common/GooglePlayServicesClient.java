/*
 * Stand-in for the Google Play services location API of 2013 (com.google.android.gms.common,
 * com.google.android.gms.location), written from this app's calls. The callbacks of a client's connection.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Here it only holds the callback types; the library's interface also declares connect, disconnect
 * and isConnected, which LocationClient implements.
 */
public interface GooglePlayServicesClient {

    public interface ConnectionCallbacks {
        /** The client is connected; its calls work from now on. */
        public void onConnected(Bundle connectionHint);

        /** The connection was lost; the client must connect again. */
        public void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        public void onConnectionFailed(ConnectionResult result);
    }
}
