// Stand-in written for this project (no registry serves the real one); see the README.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the install-attribution service's tracker (no attribution server is reached from
 * here): it keeps the ids it is given and writes each measured session to the log under the tag
 * "MobileAppTracker".
 */
public class MobileAppTracker {

    private static MobileAppTracker instance;

    private final String advertiserId;
    private String googleAdvertisingId;
    private boolean limitAdTracking;
    private String androidId;
    private String referrer;

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId);
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public synchronized void setGoogleAdvertisingId(String id, boolean isLimitAdTrackingEnabled) {
        googleAdvertisingId = id;
        limitAdTracking = isLimitAdTrackingEnabled;
    }

    public synchronized void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public synchronized void setReferralSources(Activity activity) {
        referrer = activity.getCallingPackage();
    }

    public synchronized void measureSession() {
        Log.i("MobileAppTracker", "session advertiser=" + advertiserId + " googleAdvertisingId=" + googleAdvertisingId
                + " limitAdTracking=" + limitAdTracking + " androidId=" + androidId + " referrer=" + referrer);
    }
}
