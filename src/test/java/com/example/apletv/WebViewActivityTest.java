/*
 * Drives WebViewActivity through its WebView's client, its chrome client and the HTMLOUT
 * JavaScript interface, all taken from the shadow WebView. This lets tests play page loads, new
 * windows and page HTML by hand. Before each test, storage is mounted, AsyncTasks run on the
 * calling thread, and a fresh browser is set up. Download tests serve files from TestServer on
 * loopback and read results back from the DownloadManager shadow, App's tracked videos, dialogs
 * and toasts. Other tests cover tabs created from new windows, the ad banner, menu items and
 * results from the library opened with request code 555.
 */
package com.example.apletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.androidsdk.AdView;
import com.brabevio.apletv.R;
import com.example.apletv.model.Video;
import com.example.apletv.prefs.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity browser;
    private WebView webView;

    @Before
    public void startBrowser() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        browser = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = (WebView) browser.findViewById(R.id.webview);
    }

    @Test
    public void addressBarRefreshBackAndBottomButtonsLoadWhatTheyName() {
        // On start the browser loads its home page string resource.
        assertEquals(browser.getString(R.string.google_url), lastUrl());

        EditText address = (EditText) browser.findViewById(R.id.navigationEdit);
        address.setText("http://example.com/a");
        // Text that is a URL loads as typed; other text becomes a search query with its spaces
        // encoded as plus signs.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com/a", lastUrl());
        address.setText("funny cats");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.google.rs/search?q=funny+cats", lastUrl());

        address.setText("http://example.com/b");
        // Refresh loads whatever is typed in the address bar, not the last loaded page.
        browser.findViewById(R.id.refresh_icon).performClick();
        assertEquals("http://example.com/b", lastUrl());
        browser.findViewById(R.id.buttonLeft).performClick();
        assertEquals(browser.getString(R.string.apps_we_love_string), lastUrl());
        browser.findViewById(R.id.buttonRight).performClick();
        assertEquals(browser.getString(R.string.our_favorites_string), lastUrl());

        browser.findViewById(R.id.back_btn).performClick();
        // Back does nothing while the WebView reports it cannot go back. Once canGoBack is true,
        // one click calls goBack exactly once.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(true);
        browser.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void pageHtmlWithVideoLinksTurnsTheDownloadButtonActive() {
        TextView download = (TextView) browser.findViewById(R.id.available_layout);
        WebViewActivity.LoadListener html = loadPage("http://example.com/page");
        // Finishing a page makes the activity run JavaScript that passes the page HTML to
        // processHTML on the HTMLOUT interface.
        assertTrue(lastUrl().startsWith("javascript:window.HTMLOUT.processHTML"));

        // Single and double quoted hrefs are both read, the query string is kept, and the list
        // keeps document order.
        html.processHTML("<html><a href='http://example.com/v/one.mp4'>1</a><a href=\"http://example.com/v/two.flv?q=1\">2</a></html>");
        assertEquals(Arrays.asList("http://example.com/v/one.mp4", "http://example.com/v/two.flv?q=1"), browser.movie_urls);
        assertTrue(download.isEnabled());
        assertEquals(browser.getString(R.string.web_yes_downloads), download.getText().toString());

        html = loadPage("http://example.com/escaped");
        // A new page load turns the button off until that page's HTML shows a video.
        assertFalse(download.isEnabled());
        // &amp; inside an href is decoded back to &.
        html.processHTML("<html><a href='http://example.com/v.mp4?a=1&amp;b=2'>v</a></html>");
        assertEquals(Collections.singletonList("http://example.com/v.mp4?a=1&b=2"), browser.movie_urls);
        assertTrue(download.isEnabled());

        html = loadPage("http://example.com/flash");
        // The flashvars file value is percent-decoded (%3A to :, %2F to /), and everything from
        // &amp; on is left out.
        html.processHTML("<html><embed flashvars=\"file=http%3A%2F%2Fexample.com%2Fclip.mp4&amp;autostart=true\"></html>");
        assertEquals(Collections.singletonList("http://example.com/clip.mp4"), browser.movie_urls);

        html = loadPage("http://example.com/plain");
        html.processHTML("<html><p>no video here</p></html>");
        // HTML with no video clears the list, disables the button and sets the no-downloads label.
        assertTrue(browser.movie_urls.isEmpty());
        assertFalse(download.isEnabled());
        assertEquals(browser.getString(R.string.web_no_downloads), download.getText().toString());
    }

    @Test
    public void aPageThatIsAVideoOffersToWatchIt() {
        // When the page URL itself names a video, finishing it opens a watch dialog and enables
        // the download button.
        client().onPageFinished(webView, "http://example.com/clip.mp4");
        Dialog watch = ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.watch_title), HomeActivityTest.text(watch, R.id.dialogTitle));
        assertTrue(browser.findViewById(R.id.available_layout).isEnabled());

        watch.findViewById(R.id.buttonCancel).performClick();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.parse("http://example.com/clip.mp4"), view.getData());
    }

    @Test
    public void downloadButtonEnqueuesTheVideoIntoTheVideoFolder() throws Exception {
        // HttpServer contexts match by path prefix, so both /videos/clip.mp4 and /videos/other.mp4
        // are answered.
        try (TestServer server = new TestServer("/videos/", "video bytes".getBytes())) {
            String url = server.url("/videos/clip.mp4");
            loadPage("http://example.com/page").processHTML("<html><a href='" + url + "'>clip</a></html>");

            browser.findViewById(R.id.available_layout).performClick();
            // Idling runs the download task's posted result, so the request is enqueued before the
            // shadow is read.
            ShadowLooper.idleMainLooper();

            DownloadManager manager = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager downloads = shadowOf(manager);
            assertEquals(1, downloads.getRequestCount());
            File video = new File(Environment.getExternalStorageDirectory(), "ApletV/clip.mp4");
            // App tracks the download under its destination path, and the Video's id is the
            // DownloadManager request id.
            Video tracked = ((App) browser.getApplication()).getVideoForPath(video.getAbsolutePath());
            assertNotNull(tracked);
            DownloadManager.Request request = downloads.getRequest(tracked.getId());
            assertEquals(Uri.parse(url), shadowOf(request).getUri());
            assertEquals(Uri.fromFile(video), shadowOf(request).getDestination());
            assertEquals("Start Downloading...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

            // Three seconds of main-looper time move the flow from the progress dialog to the
            // started dialog.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Dialog started = ShadowDialog.getLatestDialog();
            assertEquals("Download started", HomeActivityTest.text(started, R.id.dialogTitle));
            // Submitting opens the library for a result with code 555, the same code the menu item
            // and onActivityResult use.
            started.findViewById(R.id.buttonSubmit).performClick();
            ShadowActivity.IntentForResult library = shadowOf(browser).getNextStartedActivityForResult();
            assertEquals(VideoListActivity.class.getName(), library.intent.getComponent().getClassName());
            assertEquals(555, library.requestCode);

            // With the destination file already on disk, a second click shows a toast and enqueues
            // nothing, so the count stays at 1.
            assertTrue(video.createNewFile());
            browser.findViewById(R.id.available_layout).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Video already exist", ShadowToast.getTextOfLatestToast());
            assertEquals(1, downloads.getRequestCount());

            // A slash in the query leaves the name as the last part of the path.
            client().onPageFinished(webView, server.url("/videos/other.mp4?from=/home"));
            // other.mp4 has no file yet, so this click enqueues a second request.
            browser.findViewById(R.id.available_layout).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(2, downloads.getRequestCount());
        }
    }

    @Test
    public void anUnreachableVideoGivesTheDownloadErrorDialog() throws Exception {
        // The URL points to a port whose server has stopped, so the connection fails and the
        // download error dialog is shown.
        String url = TestServer.unreachableUrl("/gone.mp4");
        loadPage("http://example.com/page").processHTML("<html><a href='" + url + "'>gone</a></html>");
        browser.findViewById(R.id.available_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(browser.getString(R.string.download_error_title),
                HomeActivityTest.text(ShadowDialog.getLatestDialog(), R.id.dialogTitle));
    }

    @Test
    public void withoutExternalStorageAFullDataFolderGivesTheNoSpaceDialog() throws Exception {
        // With external storage unmounted, the data directory is registered with 100 blocks and
        // none free, so the 2048-byte body cannot fit there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        try (TestServer server = new TestServer("/", new byte[2048])) {
            loadPage("http://example.com/page").processHTML("<html><a href='" + server.url("/big.mp4") + "'>big</a></html>");
            browser.findViewById(R.id.available_layout).performClick();
            ShadowLooper.idleMainLooper();
        }
        Dialog noSpace = ShadowDialog.getLatestDialog();
        assertEquals("Error", HomeActivityTest.text(noSpace, R.id.dialogTitle));
        // No request reaches the manager when space runs out.
        assertEquals(0, shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void downloadBroadcastsStopTrackingTheVideo() {
        App app = (App) browser.getApplication();
        Video managed = new Video();
        managed.setPath("/sdcard/ApletV/a.mp4");
        managed.setId(7);
        app.addVideo(managed);
        // The id is sent as a long to match DownloadManager's extra; the completion broadcast for
        // id 7 makes App forget the video.
        browser.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        ShadowLooper.idleMainLooper();
        assertNull(app.getVideoForPath("/sdcard/ApletV/a.mp4"));

        Video served = new Video();
        served.setPath("/sdcard/ApletV/b.mp4");
        app.addVideo(served);
        // The failure broadcast is sent with the DEFAULT category and names the video by
        // return_path; its err text must appear as a toast.
        browser.sendBroadcast(new Intent(WebViewActivity.DownloadReceiver.ACTION_FAILED).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("return_path", "/sdcard/ApletV/b.mp4").putExtra("err", "connection reset"));
        ShadowLooper.idleMainLooper();
        assertNull(app.getVideoForPath("/sdcard/ApletV/b.mp4"));
        assertEquals("connection reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewWindowAddsATabAndATabCanBeClosed() {
        loadPage("http://example.com/first");
        String mainPage = lastUrl();
        WebView child = openSecondPageInANewWindow();
        // The new window raises the tab counter to 2.
        assertEquals("2", ((TextView) browser.findViewById(R.id.tab_txt)).getText().toString());

        browser.findViewById(R.id.tab_icon).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.url_txt);
        // The window's tab is listed first, under the title it received, in bold.
        assertEquals("Second", first.getText().toString());
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());

        // The remove control asks for confirmation. Afterwards the adapter and the activity's tabs
        // each hold one entry, and the counter reads 1.
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSubmit).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, browser.tabs.size());
        assertEquals("1", ((TextView) browser.findViewById(R.id.tab_txt)).getText().toString());

        // Picking the window's tab loads its page there, and the main view keeps its own.
        shadowOf(list).performItemClick(0);
        assertEquals(mainPage, lastUrl());
    }

    @Test
    public void anApkLoadClosesTheTabItStartedIn() {
        // A second window loads an apk before the first has a tab.
        loadPage("http://example.com/first");
        openWindow();
        WebView blank = openWindow();
        shadowOf(blank).getWebViewClient().onPageFinished(blank, "http://example.com/app.apk");
        // One tab remains while the counter still reads 2.
        assertEquals(1, browser.tabs.size());
        assertEquals("2", ((TextView) browser.findViewById(R.id.tab_txt)).getText().toString());

        // A window loads an apk after the tab list has put its tab first.
        browser = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = (WebView) browser.findViewById(R.id.webview);
        loadPage("http://example.com/first");
        WebView child = openSecondPageInANewWindow();
        browser.findViewById(R.id.tab_icon).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // After the reorder, an apk start in the child window removes the child's tab, and the tab
        // left holds the main WebView.
        shadowOf(child).getWebViewClient().onPageStarted(child, "http://example.com/app.apk", null);
        assertEquals(1, browser.tabs.size());
        assertSame(webView, browser.tabs.get(0).getWebView());
    }

    @Test
    public void theAdShowsOnEveryFifthPageStartUntilClosed() {
        View ads = browser.findViewById(R.id.adMobLayout);
        assertTrue(ads.findViewById(R.id.adView) instanceof AdView);
        // Four page starts leave the ad hidden and the fifth shows it.
        for (int page = 1; page <= 4; page++) {
            client().onPageStarted(webView, "http://example.com/" + page, null);
        }
        assertEquals(View.GONE, ads.getVisibility());
        client().onPageStarted(webView, "http://example.com/5", null);
        assertEquals(View.VISIBLE, ads.getVisibility());

        // The close icon hides the ad again.
        browser.findViewById(R.id.close_icon).performClick();
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void menuItemsBackAndLibraryResultsDoWhatTheySay() {
        shadowOf(browser).clickMenuItem(R.id.love_menu);
        assertEquals(browser.getString(R.string.apps_we_love_string), lastUrl());
        shadowOf(browser).clickMenuItem(R.id.favorites_menu);
        assertEquals(browser.getString(R.string.our_favorites_string), lastUrl());
        shadowOf(browser).clickMenuItem(R.id.library_menu);
        // The library item opens the library with request code 555, the code onActivityResult acts
        // on.
        assertEquals(555, shadowOf(browser).getNextStartedActivityForResult().requestCode);
        shadowOf(browser).clickMenuItem(R.id.help_menu);
        assertEquals(TutorialActivity.class.getName(), startedClass(browser));
        shadowOf(browser).clickMenuItem(R.id.disclaimer_menu);
        assertEquals(browser.getString(R.string.disclaimer_title),
                HomeActivityTest.text(ShadowDialog.getLatestDialog(), R.id.dialogTitle));

        // A library result with a url loads it in place and keeps the browser open.
        browser.onActivityResult(555, Activity.RESULT_OK, new Intent().putExtra("url", "http://example.com/back"));
        assertEquals("http://example.com/back", lastUrl());
        assertFalse(browser.isFinishing());

        // Back asks first; submitting starts HomeActivity and finishes the browser.
        browser.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.back_msg), HomeActivityTest.text(ask, R.id.dialogText));
        ask.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(HomeActivity.class.getName(), startedClass(browser));
        assertTrue(browser.isFinishing());

        // Each remaining case needs a fresh browser because the previous one is finishing.
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        shadowOf(other).clickMenuItem(R.id.home_menu);
        assertEquals(HomeActivity.class.getName(), startedClass(other));
        assertTrue(other.isFinishing());

        other = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // A home extra in the result starts HomeActivity; an exit extra finishes the browser.
        other.onActivityResult(555, Activity.RESULT_OK, new Intent().putExtra("home", true));
        assertEquals(HomeActivity.class.getName(), startedClass(other));

        other = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        other.onActivityResult(555, Activity.RESULT_OK, new Intent().putExtra("exit", true));
        assertTrue(other.isFinishing());

        other = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        shadowOf(other).clickMenuItem(R.id.exit_menu);
        assertTrue(other.isFinishing());
    }

    private WebView openWindow() {
        // The message targets the main looper, and its obj is the transport that the activity
        // fills with the new WebView.
        Message create = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        create.obj = transport;
        // Called as for a link opening a normal window: isDialog false, isUserGesture true. Idling
        // then delivers the message if the activity sends it.
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, create);
        ShadowLooper.idleMainLooper();
        return transport.getWebView();
    }

    private WebView openSecondPageInANewWindow() {
        WebView child = openWindow();
        child.loadUrl("http://example.com/second");
        // loadUrl on the shadow only records the URL, so the page-start and title callbacks are
        // called by hand.
        shadowOf(child).getWebViewClient().onPageStarted(child, "http://example.com/second", null);
        shadowOf(child).getWebChromeClient().onReceivedTitle(child, "Second");
        return child;
    }

    private WebViewActivity.LoadListener loadPage(String url) {
        client().onPageStarted(webView, url, null);
        client().onPageFinished(webView, url);
        // The interface is read back under HTMLOUT, the name the injected script calls.
        return (WebViewActivity.LoadListener) shadowOf(webView).getJavascriptInterface("HTMLOUT");
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private String lastUrl() {
        // This is the last URL passed to the main WebView's loadUrl, including the javascript:
        // URLs the activity runs.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String startedClass(Activity activity) {
        // Takes the next started intent off the shadow's queue, so each call consumes one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
