/*
 * Stand-in for the Google Play services location API of 2013 (com.google.android.gms.common,
 * com.google.android.gms.location), written from this app's calls. Only the type is used: this LocationClient
 * connects to the platform's LocationManager, which cannot fail to connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
