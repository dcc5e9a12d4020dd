/*
 * Drives HomeActivity through Robolectric and checks it by the intents it starts, the dialog it
 * shows and the lines it logs. On first start it opens the tutorial and logs an install event, and
 * the disclaimer follows once the tutorial returns. Later starts cover the two buttons. Each
 * resume logs a session that carries the Android id.
 */
package com.example.apletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;


import com.brabevio.apletv.R;
import com.example.apletv.prefs.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void firstStartOpensTutorialTracksInstallAndShowsDisclaimerAfterIt() {
        // setup() runs create, start and resume, so the first-start work is done when it returns.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        ShadowActivity.IntentForResult tutorial = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        // The tutorial is started for a result with request code 256, and the first-start flag is
        // already cleared.
        assertEquals(256, tutorial.requestCode);
        assertFalse(DataCache.isFirstStart(home));
        assertTrue(lastLog("Tracker").contains("&ea=Installed"));
        assertTrue(lastLog("Tracker").contains("&ec=Installation"));

        // Handing back RESULT_OK for the tutorial's intent brings up the disclaimer dialog.
        shadowOf(home).receiveResult(tutorial.intent, Activity.RESULT_OK, null);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(home.getString(R.string.disclaimer_title), text(disclaimer, R.id.dialogTitle));
        assertEquals(home.getString(R.string.disclaimer_text), text(disclaimer, R.id.dialogText));
    }

    @Test
    public void laterStartOpensNoTutorialAndButtonsOpenBrowserAndLibrary() {
        // Clearing the flag before the activity is built skips the tutorial, so no intent is
        // started on launch.
        DataCache.setFirstStart(RuntimeEnvironment.getApplication(), false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.start_downloading_btn).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The browser button also finishes the home screen.
        assertTrue(home.isFinishing());

        home.findViewById(R.id.video_library_button).performClick();
        Intent library = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), library.getComponent().getClassName());
        // The default is false, so a true here proves the extra was set.
        assertTrue(library.getBooleanExtra("fromHome", false));
    }

    @Test
    public void everyResumeMeasuresASessionWithTheAndroidIdForLackOfPlayServices() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id-1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        int sessions = ShadowLog.getLogsForTag("MobileAppTracker").size();
        // The session line is logged some time later. Each try waits 20 ms and resumes again, up
        // to 50 times.
        for (int i = 0; i < 50 && !lastLog("MobileAppTracker").contains("androidId=android-id-1"); i++) {
            Thread.sleep(20);
            controller.pause().resume();
        }
        // One more resume after the loop means the count can pass the snapshot even when the first
        // check already held.
        controller.pause().resume();
        assertTrue(lastLog("MobileAppTracker").contains("androidId=android-id-1"));
        assertTrue(ShadowLog.getLogsForTag("MobileAppTracker").size() > sessions);
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns an empty string when nothing is logged, so contains() just fails and the polling
        // loop keeps going.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
