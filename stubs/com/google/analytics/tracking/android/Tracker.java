// Stand-in written for this project (no registry serves the real one); see the README.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics service's tracker (no analytics server is reached from here): each
 * hit, with the fields set before it, is written to the log under the tag "Tracker".
 */
public class Tracker {

    private final Map<String, String> fields = new TreeMap<String, String>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("Tracker", "hit " + sent);
    }
}
