/*
 * Launcher screen that starts install tracking, shows the tutorial on first launch and routes to
 * the web or video screens. onCreate sets up the tracker and hands the advertising-ID lookup to a
 * background thread, which stores either the advertising ID or the Android ID on the shared
 * tracker. onResume then records a session on that same tracker each time the screen returns. On
 * first start the tutorial is launched for a result, and onActivityResult shows the disclaimer
 * only after it finishes with RESULT_OK.
 */
package com.example.apletv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.example.apletv.prefs.DataCache;
import com.example.dialogs.DisclaimerDialog;
import com.example.utils.Constants;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;
import com.brabevio.apletv.R;
import com.brabevio.apletv.googleanalytics.GoogleAnalyticsManager;

import java.io.IOException;

public class HomeActivity extends Activity
{

    /**
     * Set in onCreate before the lookup thread starts and before onResume runs, so both can use
     * it.
     */
    public MobileAppTracker mobileAppTracker = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        // intialize MobileAppTracker
        MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");

        // MAT GoogleAdvertisingId collection, falling back to the Android ID
        mobileAppTracker = MobileAppTracker.getInstance();

        // The advertising ID lookup blocks and may not run on the main thread, so it runs here;
        // the tracker gets its device identifier whenever this finishes.
        new Thread(new Runnable()
        {
            public void run()
            {
                AdvertisingIdClient.Info adInfo;
                try
                {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(HomeActivity.this.getApplicationContext());
                    mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                }
                catch (IOException e)
                {
                    // Any failure to read the advertising ID falls back to the device's Android
                    // ID, so the tracker still gets an identifier.
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                catch (GooglePlayServicesNotAvailableException e)
                {
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                catch (GooglePlayServicesRepairableException e)
                {
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                catch (NullPointerException e)
                {
                    // A NullPointerException inside the try takes the same fallback as the other
                    // failures.
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }
        }).start();

        /* Init Activity */

        if (DataCache.isFirstStart(this))
        {
            Intent intent = new Intent(HomeActivity.this, TutorialActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CODE_TUTORIAL);

            // The flag is cleared as soon as the tutorial is launched, not when it returns, so the
            // tutorial and the install event happen on one launch only, even if the tutorial is
            // left early.
            DataCache.setFirstStart(HomeActivity.this, false);

            GoogleAnalyticsManager.trackEventCategory("Installation", "Installed",
                "Android", 0L, getApplicationContext());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate, so each return to
        // this screen is measured as a session.
        mobileAppTracker.setReferralSources(this);
        mobileAppTracker.measureSession();
    }

    /*
     * Event Listeners
     */

    public void onClickWebView(View v)
    {
        Intent intent = new Intent(this, WebViewActivity.class);

        startActivity(intent);
        // Finishing removes the home screen from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    public void onClickVideoLibrary(View v)
    {
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.putExtra("fromHome", true);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both exits of the tutorial, the skip or start button and Back, set RESULT_OK, so the
        // disclaimer follows every normal end of the first-run tutorial; other request codes or
        // results are ignored.
        if (requestCode == Constants.REQUEST_CODE_TUTORIAL && resultCode == Activity.RESULT_OK)
        {
            DisclaimerDialog disclaimerDialog = new DisclaimerDialog(this, false, getString(R.string.disclaimer_title),
                getString(R.string.disclaimer_text));
            disclaimerDialog.show();
        }
    }
}
