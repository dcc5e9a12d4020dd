/*
 * Shows a single banner ad; each constructor builds the zone context and at once starts the
 * background banner fetch. One callback object receives the results twice. The first call carries
 * the parsed ad: it starts the image download, records whether the banner is a GIF and installs a
 * click handler that opens the click URL. The second call carries the image bytes, which become
 * either an animated GIF child view or a plain bitmap child. A failed fetch or an empty image sets
 * the whole view to GONE.
 */
package com.bribeza.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;

public class AdView extends FrameLayout {
    private final AdContext adContext;
    /**
     * Set from the banner URL before the image arrives. Both callbacks run on the main thread, so
     * imageReady sees the value that determineIsGif wrote.
     */
    private boolean isGif = false;

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adContext = new AdContext(context);
        displayAd();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adContext = new AdContext(context);
        displayAd();
    }

    public AdView(Context context) {
        super(context);
        adContext = new AdContext(context);
        displayAd();
    }

    private void displayAd() {
        BannerAd.fetchFromConfiguredZone(adContext, bannerCallback);
    }

    private void determineIsGif(String bannerUrl) {
        try {
            URL urlBannerUrl = new URL(bannerUrl);
            // getFile keeps the query, so a URL like .../b.gif?v=2 ends in "?v=2" and is shown as
            // a static bitmap. A malformed URL leaves the previous value unchanged.
            isGif = urlBannerUrl.getFile().endsWith(".gif");
        } catch (MalformedURLException e) {
            Log.e(AdContext.LOG_TAG, "Exception in determineIsGif", e);
        }
    }

    private void createImageView(byte[] image) {
        // decodeByteArray returns null for bytes it cannot decode, which leaves an empty
        // ImageView.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);

        addView(imageView);
    }

    private void createGifDecoderView(byte[] image) {
        GifDecoderView gifDecoderView = new GifDecoderView(getContext());
        gifDecoderView.setGif(image);

        addView(gifDecoderView);
    }

    private final BannerAd.BannerCallback bannerCallback = new BannerAd.BannerCallback() {
        @Override
        public void bannerAdReady(final BannerAd bannerAd) {
            if (bannerAd.fetchFailed()) {
                Log.w(AdContext.LOG_TAG, "Could not fetch banner ad. Network may be disconnected or the ad zone was improperly configured.");
                setVisibility(GONE);
            } else {
                // Passes this same callback so the image result arrives in imageReady. The
                // download runs in the background, so determineIsGif below still runs first.
                bannerAd.getBanner(adContext, this);

                determineIsGif(bannerAd.bannerUrl);

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContext.launchBrowser(bannerAd.clickUrl);
                    }
                });
            }
        }

        @Override
        public void imageReady(byte[] image) {
            if (image == null || image.length == 0) {
                Log.w(AdContext.LOG_TAG, "Could not fetch banner image. Find the reason before this message in the log.");
                setVisibility(GONE);
            } else {
                if (isGif) {
                    createGifDecoderView(image);
                } else {
                    createImageView(image);
                }
            }
        }
    };
}
