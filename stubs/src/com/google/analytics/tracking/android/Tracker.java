/*
 * Stand-in for Google Analytics v2 (com.google.analytics.tracking.android), written from this
 * app's calls. Each hit is logged with its tracking id instead of being sent to Google.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    static final String TAG = "Tracker";

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void sendView(String appScreen) {
        Log.i(TAG, mTrackingId + " view: " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, mTrackingId + " event: " + category + "|" + action + "|" + label + "|" + value);
    }
}
