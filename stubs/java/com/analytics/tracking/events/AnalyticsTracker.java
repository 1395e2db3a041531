// Stand-in for the analytics library's tracker: logs each event it would send.
package com.analytics.tracking.events;

import android.util.Log;

public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /** Records an event. */
    public void track(AnalyticsEvent event) {
        Log.d("Analytics", "would track " + event);
    }

    /** Records a screen view. */
    public void send(AnalyticsEvent event) {
        Log.d("Analytics", "would send " + event);
    }
}
