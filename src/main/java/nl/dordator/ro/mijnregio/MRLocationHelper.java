/*
 * A process-wide singleton that shares one Play services LocationClient among LocationListeners.
 * The client connects when the first listener is added and disconnects when the last one is
 * removed. Once connected, onConnected calls requestLocation. That sends the last known location
 * to every listener, or, if none is known, asks for one balanced-power update whose listener
 * unregisters itself after the first fix. Every location, from either source, is fanned out
 * through updateLocation.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import nl.dordator.pmkit.PMKit;

public class MRLocationHelper implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    public static final String TAG = "MRLocationHelper";
    private LocationClient mLocationClient;
    private Context mContext;
    private List<LocationListener> mListeners;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MRLocationHelper instance;

    private static final int ADD = 1;
    private static final int REMOVE = 2;

    private MRLocationHelper(Context context) {
        mListeners = new ArrayList<LocationListener>();
        mContext = context;
        mLocationClient = new LocationClient(context, this, this);
    }

    public static MRLocationHelper getInstance(Context context) {
        PMKit.log(TAG, "getInstance()");
        if (context != null) {
        	PMKit.log(TAG, "Context is not null");
        }
        // Only the first caller's context is used; the context passed on any later call is
        // ignored.
        if (instance == null) {
            instance = new MRLocationHelper(context);
        }
        return instance;
    }

    /**
     * Add a new LocationListener. As long as there is one listener there will
     * be an open connection to the LocationClient. When there are no listeners
     * left, the connection to the LocationClient is closed.
     */
    public void addListener(LocationListener listener) {
        PMKit.log(TAG, "addListener()");
        // The connection check runs before the add, while the list may still be empty, so only the
        // first listener triggers connect.
        manageConnection(ADD);
        mListeners.add(listener);
    }

    /**
     * Remove a LocationListener from the list.
     * @see addListener(LocationListener listener)
     */
    public void removeListener(LocationListener listener) {
        PMKit.log(TAG, "removeListener()");
        // The remove runs before the check, so disconnect happens only once the list has become
        // empty. Duplicate registrations each need their own removal.
        mListeners.remove(listener);
        manageConnection(REMOVE);
    }

    public void requestLocation() {
        PMKit.log(TAG, "requestLocation()");
        // When the client is not yet connected, this does nothing; onConnected calls it again once
        // the connection is up.
        if (mLocationClient.isConnected()) {
            Location location = mLocationClient.getLastLocation();
            if (location != null) {
                updateLocation(location);
            }
            else {
                requestLocationUpdate();
            }
        }
    }

    private void requestLocationUpdate() {
        PMKit.log(TAG, "requestLocationUpdate()");
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // This listener is only for one request: it forwards the first fix to all registered
        // listeners and then removes itself, if the client is still connected.
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                updateLocation(location);
                if (mLocationClient.isConnected()) {
                    mLocationClient.removeLocationUpdates(this);
                }
            }
        };
        mLocationClient.requestLocationUpdates(request, listener);
    }

    /**
     * Acts only when the listener list is empty at the time of the call. ADD connects and REMOVE
     * disconnects; with listeners present, nothing happens.
     */
    private void manageConnection(int action) {
        PMKit.log(TAG, "manageConnection()");
        if (mListeners.size() == 0) {
            switch (action) {
                case ADD:
                    connect();
                    break;
                case REMOVE:
                    disconnect();
                    break;
            }
        }
    }

    private void connect() {
        PMKit.log(TAG, "connect()");
        mLocationClient.connect();
    }

    private void disconnect() {
        PMKit.log(TAG, "disconnect()");
        mLocationClient.disconnect();
    }

    private void updateLocation(Location location) {
        PMKit.log(TAG, "updateLocation()");
    	// If the list changes during the loop, the exception is swallowed and the remaining
    	// listeners in that pass get no update.
    	try {
	        synchronized(this) {
		        for (LocationListener listener : mListeners) {
		            listener.onLocationChanged(location);
		        }
	        }
    	}
    	catch (ConcurrentModificationException e) {
    		// Probably a listener was added or removed during the callback.
    	}
    }

    @Override
    public void onConnected(Bundle bundle) {
        PMKit.log(TAG, "onConnected()");
        // The first location is delivered as soon as the client connects, so listeners added
        // before that need not call requestLocation themselves.
        requestLocation();
    }

    @Override
    public void onDisconnected() {
        // Listeners are not notified of a disconnect or a failed connection; both callbacks only
        // log.
        PMKit.log(TAG, "onDisconnected()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PMKit.log(TAG, "onConnectionFailed()");
    }
}
