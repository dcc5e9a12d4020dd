/*
 * Reads the ad zone from the application manifest meta-data and builds the ad request URL from it.
 * Construction fails with a RuntimeException when the zone is missing or empty. The class also
 * turns relative click paths into absolute URLs on the same base and opens them in a browser
 * activity. It also names the subdirectory of the app cache where the image cache stores its
 * files.
 */
package com.bribeza.androidsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

class AdContext {
    private static final String BASE_URL = "http://syndication.traffichaus.com/adserve/";
    private static final String AD_URL = "index.php?z=%s";
    private static final String ZONE_KEY = "com.bribeza.androidsdk.ZONE_ID";
    static final String LOG_TAG = "BribeZaSDK";

    /**
     * Byte budget for the on-disk image cache: 1000 * 10000 = 10,000,000 bytes.
     */
    static final long CACHE_MAX_SIZE = 1000 * 10000;

    final String URL;

    private final Context context;


    AdContext(Context context) {
        this.context = context;

        String zoneID = getZoneID(context);
        if (zoneID == null || zoneID.isEmpty()) {
            throw new RuntimeException("Could not retrieve Zone ID! Please see the documentation.");
        }

        // A zone value of 42 gives a URL ending in index.php?z=42.
        URL = String.format(BASE_URL+AD_URL, zoneID);
    }

    void launchBrowser(String clickUrl) {
        Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(expandClickUrl(clickUrl)));
        context.startActivity(launchBrowserIntent);
    }

    private static String getZoneID(Context context) {
        String pkgName = context.getPackageName();

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

            // Manifest meta-data can be typed, for example an integer zone, so the value is taken
            // as an Object and turned into a string. A missing meta-data bundle or key returns
            // null, which the constructor rejects.
            Object zoneID = ai.metaData == null ? null : ai.metaData.get(ZONE_KEY);
            return zoneID == null ? null : zoneID.toString();
        } catch (PackageManager.NameNotFoundException nnfe) {
            throw new RuntimeException("Package name not in AndroidManifest.xml", nnfe);
        }
    }

    File getCacheDir() {
        return new File(context.getCacheDir(), "bribeza/");
    }

    String expandClickUrl(String clickUrl) {
        // Expects a path relative to the base, as taken from the ad markup; no separator is added
        // between the two parts.
        return BASE_URL+clickUrl;
    }
}
