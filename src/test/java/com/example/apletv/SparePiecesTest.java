/*
 * Builds three pieces directly under Robolectric and checks what each one shows or sends. The
 * first shows the dialog and checks its texts, then confirms that its button closes it, including
 * when the body is null. The second asks the adapter for a single row of a one-item list. The
 * third sends a screen name through the tracking call and inspects the resulting hit. Only the
 * dialog test needs a live HomeActivity as context; the other two use the application.
 */
package com.example.apletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabevio.apletv.R;
import com.brabevio.apletv.googleanalytics.GoogleAnalyticsManager;
import com.example.apletv.adapters.DownloadAdapter;
import com.example.apletv.model.Video;
import com.example.dialogs.DisclaimerDialog_old;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pieces no screen uses yet: the old disclaimer dialog, the downloads adapter and screen tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class SparePiecesTest {

    @Test
    public void oldDisclaimerShowsItsTextsAndItsButtonClosesIt() {
        // setup takes the activity through create, start and resume, so the dialog is shown on a
        // running activity window.
        Context activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new DisclaimerDialog_old().show(activity, "Title", "Body", "Close");
        // show is called as a statement, so the test reaches the dialog through the shadow's
        // record of the most recent AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Body", ((TextView) dialog.findViewById(R.id.body)).getText().toString());
        TextView button = (TextView) dialog.findViewById(R.id.btnPositiv);
        assertEquals("Close", button.getText().toString());
        // isShowing turning false after the click proves the button's listener dismisses the
        // dialog.
        button.performClick();
        assertFalse(dialog.isShowing());

        // A null body must not stop the dialog from being built, and its button must still close
        // it.
        new DisclaimerDialog_old().show(activity, "Title", null, "Close");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btnPositiv).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadAdapterShowsEachVideoName() {
        Video video = new Video();
        video.setName("clip.mp4");
        Context context = RuntimeEnvironment.getApplication();
        // The singleton list is copied into an ArrayList so the adapter gets a resizable list.
        DownloadAdapter adapter = new DownloadAdapter(context, new ArrayList<Video>(Collections.singletonList(video)));
        // A null convertView makes the adapter build a new row; the FrameLayout gives the inflated
        // row a parent for its layout parameters.
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void trackStringSendsAScreenViewWithItsName() {
        GoogleAnalyticsManager.trackString("Library", RuntimeEnvironment.getApplication());
        String hit = HomeActivityTest.lastLog("Tracker");
        // The string returned for the Tracker tag must carry the screen name as the cd parameter
        // and appview as the hit type t.
        assertTrue(hit.contains("&cd=Library"));
        assertTrue(hit.contains("&t=appview"));
    }
}
