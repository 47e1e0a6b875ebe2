/*
 * Stand-in for the Google Play services location API of 2013 (com.google.android.gms.common,
 * com.google.android.gms.location), written from this app's calls. The client hands on to the platform's
 * LocationManager. Like the real client, connect() answers later, on the main thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final Handler mHandler;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final Map<LocationListener, android.location.LocationListener> mUpdates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnecting;
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mHandler = new Handler(context.getMainLooper());
        mConnectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this point cancels the connection.
                if (mConnecting) {
                    mConnecting = false;
                    mConnected = true;
                    mConnectionCallbacks.onConnected(null);
                }
            }
        });
    }

    /** Ends every update request of this client. */
    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        for (android.location.LocationListener update : mUpdates.values()) {
            mLocationManager.removeUpdates(update);
        }
        mUpdates.clear();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The newest fix that any enabled provider knows, or null when there is none. */
    public Location getLastLocation() {
        // Gives a fix even when the client is not connected; the library throws
        // IllegalStateException then.
        Location last = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /** Each new fix of the request's provider goes to the listener, on the main thread. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        // No connected check either, unlike the library, which throws IllegalStateException before
        // onConnected has run.
        removeLocationUpdates(listener);
        android.location.LocationListener update = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mUpdates.put(listener, update);
        mLocationManager.requestLocationUpdates(request.getProvider(), 0, 0, update, mHandler.getLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener update = mUpdates.remove(listener);
        if (update != null) {
            mLocationManager.removeUpdates(update);
        }
    }
}
