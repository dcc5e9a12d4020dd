/*
 * Runs DownloadVideoService on the test thread against small HTTP servers and checks what it
 * leaves behind. That covers the saved file in the ApletV folder of external storage, the last
 * broadcast with its action and extras, and the toast and reloaded list of an open library screen.
 * It also checks whether App still tracks a failed download. Before each test, storage is marked
 * mounted and AsyncTasks are set to run at once.
 */
package com.example.apletv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.example.apletv.prefs.App;
import com.example.services.DownloadVideoService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadVideoServiceTest {

    @Before
    public void mountStorage() {
        // Each test starts with external storage mounted, which is where the ApletV folder is
        // made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void savesTheVideoAndTheShowingLibraryReloads() throws Exception {
        VideoListActivity library = VideoListActivityTest.open(false);
        ListView list = VideoListActivityTest.list(library);
        // The library starts empty, so the single row later on is the new video.
        assertEquals(0, list.getCount());

        byte[] bytes = "moving pictures".getBytes();
        // The server answers paths under /v/ with these bytes and is closed once the download
        // returns.
        try (TestServer server = new TestServer("/v/", bytes)) {
            download(server.url("/v/clip.mp4"));
        }

        File saved = new File(Environment.getExternalStorageDirectory(), "ApletV/clip.mp4");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // On success, return_path holds the saved file's absolute path.
        Intent success = lastBroadcast();
        assertEquals(VideoListActivity.DownloadReceiver.ACTION_RESP, success.getAction());
        assertEquals(saved.getAbsolutePath(), success.getStringExtra("return_path"));

        // Idling the main looper delivers the broadcast to the open library, which shows a toast
        // and reloads. populateItems then makes the ListView build its rows from the adapter.
        ShadowLooper.idleMainLooper();
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
    }

    @Test
    public void anUnreachableUrlBroadcastsTheFailure() throws Exception {
        String url = TestServer.unreachableUrl("/gone.mp4");
        download(url);
        Intent failure = lastBroadcast();
        assertEquals(VideoListActivity.DownloadReceiver.ACTION_FAILED, failure.getAction());
        // A failure broadcast carries an error message in err.
        assertNotNull(failure.getStringExtra("err"));
    }

    @Test
    public void aNameWithAnEncodedSlashIsSavedInTheVideoFolder() throws Exception {
        try (TestServer server = new TestServer("/v/", "bytes".getBytes())) {
            // %2F is an encoded slash. The file still lands straight in ApletV as part.mp4, not in
            // a subfolder.
            download(server.url("/v/new%2Fpart.mp4"));
        }
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ApletV/part.mp4").exists());
    }

    @Test
    public void aDownloadCutShortOrWithoutAFolderFailsAndIsNoLongerTracked() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A length of 0 makes the response chunked. Throwing after part of the body ends it
        // without the closing chunk, so the read fails partway through.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("the first part".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
        try {
            download("http://127.0.0.1:" + server.getAddress().getPort() + "/cut.mp4");
        } finally {
            server.stop(0);
        }
        Intent failure = lastBroadcast();
        assertEquals(VideoListActivity.DownloadReceiver.ACTION_FAILED, failure.getAction());
        String path = new File(Environment.getExternalStorageDirectory(), "ApletV/cut.mp4").getAbsolutePath();
        // Even on failure, return_path gives the target file's path, and App has dropped the
        // video.
        assertEquals(path, failure.getStringExtra("return_path"));
        assertNull(((App) RuntimeEnvironment.getApplication()).getVideoForPath(path));

        // Without external storage the folder goes under the data directory, which cannot be made here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        try (TestServer plain = new TestServer("/v/", "bytes".getBytes())) {
            download(plain.url("/v/clip.mp4"));
        }
        assertEquals(VideoListActivity.DownloadReceiver.ACTION_FAILED, lastBroadcast().getAction());
    }

    private static void download(String url) {
        // handleIntent runs the service's work on this thread, so the download is over when it
        // returns.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadVideoService.class).putExtra("url", url);
        Robolectric.buildIntentService(DownloadVideoService.class, start).create().handleIntent();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is the one this download sent.
        return sent.get(sent.size() - 1);
    }
}
