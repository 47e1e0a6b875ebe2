/*
 * Stand-in for Google Analytics v2 (com.google.analytics.tracking.android), written from this
 * app's calls. Google's collection service is not rebuilt: a Tracker logs each hit.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker that sends its hits to the property with this tracking id. */
    public Tracker getTracker(String trackingId) {
        // A new Tracker on each call; the library reuses one tracker per tracking id.
        return new Tracker(trackingId);
    }
}
