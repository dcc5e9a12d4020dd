/*
 * Exercises VideoListActivity against real files written into an ApletV folder on Robolectric's
 * external storage. Before each test, storage is marked mounted, AsyncTasks are set to run on the
 * calling thread, and the folder is created. Each test writes videos with chosen sizes and
 * modification times, opens the library through open and reads rows through list. Delete and stop
 * flows go through the activity's confirmation dialog, which confirm checks and submits. The
 * fromHome extra decides where menu items and back lead, and the last test covers both values.
 */
package com.example.apletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevio.apletv.R;
import com.example.apletv.model.Video;
import com.example.apletv.prefs.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    /**
     * Computed when the test instance is made, before mountStorage creates the folder.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "ApletV");

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With a direct executor, AsyncTask background work runs inside execute. Whatever it posts
        // back to the main thread still waits for the looper to idle, which open and confirm do.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder.mkdirs();
    }

    @Test
    public void listsTheVideoFolderNewestFirstAndPlaysARow() throws Exception {
        // The modification times order the files as new (1.3e12 ms), empty (1.2e12), then old
        // (1.0e12). That differs from the order they are written in, so the list order proves
        // newest-first sorting.
        video("old.mp4", 500, 1_000_000_000_000L);
        video("new.mp4", 3 * 1024 * 1024, 1_300_000_000_000L);
        video("empty.mp4", 0, 1_200_000_000_000L);
        VideoListActivity library = open(false);
        ListView list = list(library);

        assertEquals(3, list.getCount());
        assertEquals("new.mp4", row(list, 0, R.id.title));
        // 3 * 1024 * 1024 = 3145728 bytes reads as 3.00 MB. 500 bytes, being below 1024, reads as
        // 500.00 Bytes. Both use two decimals.
        assertEquals("3.00 MB", row(list, 0, R.id.size));
        assertEquals(library.getString(R.string.video_complete), row(list, 0, R.id.complete));
        assertEquals("empty.mp4", row(list, 1, R.id.title));
        // A zero-byte file reads as failed and not ready, while a non-empty file reads as
        // complete.
        assertEquals(library.getString(R.string.video_failed), row(list, 1, R.id.complete));
        assertEquals(library.getString(R.string.video_notready), row(list, 1, R.id.ready));
        assertEquals("old.mp4", row(list, 2, R.id.title));
        assertEquals("500.00 Bytes", row(list, 2, R.id.size));

        // Tapping row 2 plays old.mp4. Uri.parse of a bare absolute path gives a Uri with no
        // scheme, and that is what the intent must carry.
        shadowOf(list).performItemClick(2);
        Intent play = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse(new File(folder, "old.mp4").getAbsolutePath()), play.getData());
    }

    @Test
    public void aRowReusedFromAFailedVideoReadsReadyForAnotherVideo() throws Exception {
        video("empty.mp4", 0, 1_300_000_000_000L);
        video("done.mp4", 500, 1_000_000_000_000L);
        VideoListActivity library = open(false);
        ListView list = list(library);

        // The row built for position 0 (empty.mp4, the newer file) is passed back as convertView
        // for position 1 (done.mp4). The adapter must therefore replace the not-ready text it set
        // for the failed video.
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(library.getString(R.string.video_ready),
                ((TextView) reused.findViewById(R.id.ready)).getText().toString());
    }

    @Test
    public void anEmptyFolderShowsAnEmptyList() {
        // The folder exists but holds no files, so no rows are built.
        assertEquals(0, list(open(false)).getCount());
    }

    @Test
    public void longPressDeletesOneVideoAfterConfirming() throws Exception {
        File keep = video("keep.mp4", 10, 1_000_000_000_000L);
        File gone = video("gone.mp4", 10, 1_100_000_000_000L);
        VideoListActivity library = open(false);
        ListView list = list(library);

        // The listener is called directly so its return value can be checked: true means the long
        // press is consumed. Position 0 is gone.mp4, the newer file.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.video_delete), HomeActivityTest.text(menu, R.id.dialogTitle));
        // Clicking the menu's title view starts the delete, which then asks for confirmation.
        menu.findViewById(R.id.dialogTitle).performClick();
        confirm(library.getString(R.string.delete_one_video_error));

        assertFalse(gone.exists());
        assertTrue(keep.exists());
        // Only the newer file leaves the disk, and the list drops to one row.
        assertEquals(1, list.getCount());
    }

    @Test
    public void selectModeDeletesOnlyTheTickedVideos() throws Exception {
        File first = video("first.mp4", 10, 1_100_000_000_000L);
        File second = video("second.mp4", 10, 1_000_000_000_000L);
        VideoListActivity library = open(false);
        ListView list = list(library);

        // The pick button's tag holds the drawable id it shows, so the test reads the icon from
        // the tag; select mode shows the cancel icon.
        library.pickBtn.performClick();
        assertEquals(R.drawable.library_cancel, ((Integer) library.pickBtn.getTag()).intValue());
        // Rows are populated again so they are bound in select mode with their check boxes shown.
        shadowOf(list).populateItems();
        CheckBox tick = (CheckBox) list.getChildAt(0).findViewById(R.id.remove_check);
        assertEquals(View.VISIBLE, tick.getVisibility());
        // Remove with nothing ticked shows a toast and deletes nothing.
        library.onClickRemove(null);
        assertEquals("You have not any selected video.", ShadowToast.getTextOfLatestToast());
        assertTrue(first.exists());

        tick.setChecked(true);
        // The row is bound again, as after a scroll, and keeps its tick.
        list.getAdapter().getView(0, list.getChildAt(0), list);
        assertTrue(tick.isChecked());
        // Ticking a row makes the remove button visible.
        assertEquals(View.VISIBLE, library.removeBtn.getVisibility());
        library.removeBtn.performClick();
        // After confirming, only the ticked first.mp4 is deleted and select mode ends, bringing
        // back the tick icon.
        confirm(library.getString(R.string.delete_video_error));
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, list.getCount());
        assertEquals(R.drawable.library_tick, ((Integer) library.pickBtn.getTag()).intValue());

        // Two clicks enter and leave select mode. Once the looper has run and the rows are bound
        // again, the check boxes and the remove button are hidden.
        library.pickBtn.performClick();
        library.pickBtn.performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(list).populateItems();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.remove_check).getVisibility());
        assertEquals(View.GONE, library.removeBtn.getVisibility());
        assertEquals(R.drawable.library_tick, ((Integer) library.pickBtn.getTag()).intValue());
    }

    @Test
    public void aReloadLeavesTheShownRowsAloneUntilItIsDone() throws Exception {
        video("one.mp4", 10, 1_000_000_000_000L);
        VideoListActivity library = open(false);
        ListView list = list(library);
        // two.mp4 is written after the list was built, so only a reload can show it.
        video("two.mp4", 10, 1_100_000_000_000L);

        // DownloadReceiver is an inner class, so it is created from the activity instance.
        // onReceive starts a reload, yet the adapter keeps its single row until the main looper
        // runs the posted result.
        library.new DownloadReceiver().onReceive(library, new Intent(VideoListActivity.DownloadReceiver.ACTION_RESP));
        assertEquals(1, list.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        // list is called again so rows are populated from the refreshed data.
        assertEquals(2, list(library).getCount());
    }

    @Test
    public void aDownloadingVideoCanBeStopped() throws Exception {
        File partial = video("partial.mp4", 10, 1_000_000_000_000L);
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow numbers downloads from 0, a number the app keeps for the service's downloads.
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://example.com/first.mp4")));
        // The tracked Video carries this request's id, which ties partial.mp4 to its
        // DownloadManager entry.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://example.com/partial.mp4")));
        App app = (App) RuntimeEnvironment.getApplication();
        Video tracked = new Video();
        tracked.setPath(partial.getAbsolutePath());
        tracked.setId(id);
        // Registering the video with App is what makes the library show partial.mp4 as
        // downloading, with a progress bar.
        app.addVideo(tracked);

        VideoListActivity library = open(false);
        View row = list(library).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        assertEquals(library.getString(R.string.video_downlaoding), ((TextView) row.findViewById(R.id.complete)).getText().toString());

        // Confirming the stop must drop the request from the manager, forget the tracked video and
        // delete the partial file.
        row.findViewById(R.id.remove_item).performClick();
        confirm(library.getString(R.string.stop_downloading));
        assertNull(shadowOf(manager).getRequest(id));
        assertNull(app.getVideoForPath(partial.getAbsolutePath()));
        assertFalse(partial.exists());
    }

    @Test
    public void menuBackAndBackClickFollowWhereTheLibraryWasOpenedFrom() {
        // With fromHome false, the library answers its caller through its result: home and exit as
        // boolean extras, the two link items as a url extra, and back as RESULT_CANCELED. Each
        // case needs a fresh activity because the previous one has finished.
        VideoListActivity library = open(false);
        shadowOf(library).clickMenuItem(R.id.home_menu);
        assertTrue(shadowOf(library).getResultIntent().getBooleanExtra("home", false));
        library = open(false);
        shadowOf(library).clickMenuItem(R.id.love_menu);
        assertEquals(library.getString(R.string.apps_we_love_string), shadowOf(library).getResultIntent().getStringExtra("url"));
        library = open(false);
        shadowOf(library).clickMenuItem(R.id.favorites_menu);
        assertEquals(library.getString(R.string.our_favorites_string), shadowOf(library).getResultIntent().getStringExtra("url"));
        library = open(false);
        shadowOf(library).clickMenuItem(R.id.exit_menu);
        assertTrue(shadowOf(library).getResultIntent().getBooleanExtra("exit", false));
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        library = open(false);
        library.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(library).getResultCode());
        assertTrue(library.isFinishing());

        // With fromHome true, the library starts activities itself. Home starts HomeActivity, a
        // link item starts WebViewActivity, exit finishes with no result intent, and back asks for
        // confirmation first.
        library = open(true);
        shadowOf(library).clickMenuItem(R.id.home_menu);
        assertEquals(HomeActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        library = open(true);
        shadowOf(library).clickMenuItem(R.id.love_menu);
        // The started intent is handed to a real WebViewActivity to prove the link's url reaches
        // its WebView.
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
        assertEquals(library.getString(R.string.apps_we_love_string),
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        library = open(true);
        shadowOf(library).clickMenuItem(R.id.exit_menu);
        assertTrue(library.isFinishing());
        assertNull(shadowOf(library).getResultIntent());
        library = open(true);
        library.onBackPressed();
        assertFalse(library.isFinishing());
        confirm(library.getString(R.string.back_msg));
        assertEquals(HomeActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        library = open(true);
        // The back icon leads to the browser, while the system back, once confirmed, leads home.
        library.findViewById(R.id.back_icon).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    static VideoListActivity open(boolean fromHome) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("fromHome", fromHome);
        VideoListActivity library = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        // Idling after setup lets the list loaded at start land in the adapter before any test
        // reads it.
        ShadowLooper.idleMainLooper();
        return library;
    }

    static ListView list(VideoListActivity library) {
        ListView list = (ListView) library.findViewById(R.id.listView);
        // populateItems makes the shadow ListView create its child rows, so getChildAt can reach
        // them.
        shadowOf(list).populateItems();
        return list;
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void confirm(String question) {
        Dialog ask = ShadowDialog.getLatestDialog();
        // Checks the question before submitting, then idles the looper so work posted by the
        // confirmation has run.
        assertEquals(question, HomeActivityTest.text(ask, R.id.dialogText));
        ask.findViewById(R.id.buttonSubmit).performClick();
        ShadowLooper.idleMainLooper();
    }

    private File video(String name, int size, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The modification time is the sort key; the assert fails the test if the file system
        // refuses to set it.
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
