// Stand-in written for this project (no registry serves the real one); see the README.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the analytics service's shared tracker: one Tracker for the whole app.
 */
public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }
}
