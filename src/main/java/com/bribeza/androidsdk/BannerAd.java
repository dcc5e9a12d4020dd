/*
 * Fetches one banner ad in two background steps. First, an AsyncTask downloads the zone's ad HTML
 * and scrapes a click URL and an image URL out of it. Then a second AsyncTask, started through
 * getBanner on that ad, loads the image bytes through the shared disk cache. Results return on the
 * main thread through the two BannerCallback methods. Any exception in the first step is logged
 * and turned into an ad with two empty URLs, which fetchFailed reports as a failure.
 */
package com.bribeza.androidsdk;

import android.os.AsyncTask;
import android.util.Log;

import com.bribeza.androidsdk.util.ByteArray;
import com.bribeza.androidsdk.util.Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

class BannerAd {

    interface BannerCallback {
        void bannerAdReady(BannerAd ad);

        void imageReady(byte[] image);
    }

    final String bannerUrl;
    final String clickUrl;

    private BannerAd(String bannerUrl, String clickUrl) {
        this.bannerUrl = bannerUrl;
        this.clickUrl = clickUrl;
    }

    boolean fetchFailed() {
        // Only the both-empty case counts as failed: the sentinel built on exceptions, or markup
        // with neither attribute. An ad with just one URL passes.
        return this.bannerUrl.isEmpty() && this.clickUrl.isEmpty();
    }

    static void fetchFromConfiguredZone(final AdContext adContext, final BannerCallback callback) {
        new AsyncTask<AdContext, Void, BannerAd>() {
            @Override
            protected BannerAd doInBackground(AdContext... params) {
                BannerAd ad;

                try {
                    ad = fetchFromConfiguredZone(params[0]);
                } catch (Exception e) {
                    Log.e(AdContext.LOG_TAG, "Exception while fetching banner ad", e);

                    // Any failure ends here as the empty sentinel ad, including network errors and
                    // markup whose closing quote is never found.
                    ad = new BannerAd("", "");
                }

                return ad;
            }

            @Override
            protected void onPostExecute(BannerAd bannerAd) {
                callback.bannerAdReady(bannerAd);
            }
        }.execute(adContext);
    }

    private static BannerAd fetchFromConfiguredZone(AdContext context) throws Exception {
        URLConnection conn = (new URL(context.URL)).openConnection();

        String charSet = getCharset(conn);

        Reader reader = new InputStreamReader(conn.getInputStream(), charSet);
        return readFromHTML(reader);
    }

    // Pulls the click target from href='...' and the banner image from the following src='...'
    private static BannerAd readFromHTML(Reader reader) throws Exception {
        String content = Util.readFully(reader);

        String clickUrl;
        int startIndex = content.indexOf("href='");
        if (startIndex < 1) {
            clickUrl = "";
        } else {
            // 6 is the length of href=' and the URL ends at the next single quote, so <a
            // href='c.php?x=1'> yields c.php?x=1.
            int endIndex = content.indexOf('\'', startIndex + 6);
            clickUrl = content.substring(startIndex + 6, endIndex);
        }

        String bannerUrl;
        // When href was not found startIndex is -1, which indexOf treats as 0, so the whole
        // content is searched.
        startIndex = content.indexOf("src='", startIndex);
        if (startIndex < 1) {
            bannerUrl = "";
        } else {
            int endIndex = content.indexOf('\'', startIndex + 5);
            bannerUrl = content.substring(startIndex + 5, endIndex);
        }

        return new BannerAd(bannerUrl, clickUrl);
    }

    private static String getCharset(URLConnection connection) {
        // "text/html; charset=ISO-8859-1" yields ISO-8859-1, and without a charset parameter UTF-8
        // is used. If several charset= entries appear, the last one wins.
        String[] values = connection.getContentType().split(";");
        String charset = "";

        for (String value : values) {
            value = value.trim();

            if (value.toLowerCase().startsWith("charset=")) {
                charset = value.substring("charset=".length());
            }
        }

        if ("".equals(charset)) {
            charset = "UTF-8";
        }

        return charset;
    }

    void getBanner(final AdContext adContext, final BannerCallback callback) {
        new AsyncTask<Void, Void, ByteArray>() {
            @Override
            protected ByteArray doInBackground(Void... params) {
                // Starts empty so that an IOException yields a zero-length array, which AdView
                // treats as a failed image.
                byte[] image = new byte[0];

                try {
                    ImageLRUCache cache = ImageLRUCache.getInstance(adContext);
                    image = cache.fetchImage(bannerUrl);
                } catch (IOException e) {
                    Log.e(AdContext.LOG_TAG, "IOException while fetching banner image:", e);
                }

                return new ByteArray(image);
            }

            @Override
            protected void onPostExecute(final ByteArray byteArray) {
                callback.imageReady(byteArray.get());
            }
        }.execute();
    }
}
