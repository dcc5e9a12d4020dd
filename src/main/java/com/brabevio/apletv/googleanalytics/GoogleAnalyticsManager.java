/*
 * Sends Google Analytics hits through the EasyTracker instance for a context, either a screen view
 * named by the given string or an event built from its four fields.
 */
package com.brabevio.apletv.googleanalytics;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GoogleAnalyticsManager {

	public static void trackString(String aString, Context context) {

		// Set the screen name.
		Tracker easyTracker = EasyTracker.getInstance(context);
		// The value stays set on the tracker, so later hits from it carry this screen name too.
		easyTracker.set("&cd", aString);

		// Send a screen view.
		easyTracker.send(MapBuilder.createAppView()
	    		.build()
	    );
	}
	/**
	 * Builds and sends a single event hit at once, leaving the tracker's stored fields unchanged.
	 */
	public static void trackEventCategory(String category, String action, String label, long value, Context context) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent(category, action, label, value)
				.build());
	}
	
	
	
}
