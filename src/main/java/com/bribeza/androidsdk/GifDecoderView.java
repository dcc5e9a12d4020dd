/*
 * Plays an animated GIF inside an ImageView. setGif decodes the bytes on a one-off thread, then
 * posts to the shared handler, which starts an animation thread. That thread advances the decoder,
 * posts each frame to the handler for display and sleeps for the frame's delay. It stops when the
 * view is detached and interrupts it, or when the GIF has a single frame. Both threads use the
 * same decoder instance, one after the other.
 */
package com.bribeza.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

class GifDecoderView extends ImageView {
    /**
     * Static, so it is bound to the looper of whichever thread first initializes this class; frame
     * updates are posted there.
     */
    private static final Handler updateHandler = new Handler();
    private final GifDecoder gifDecoder = new GifDecoder();
    private Thread animationThread;

    public GifDecoderView(Context context) {
        super(context);
    }

    public GifDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifDecoderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGif(final byte[] gif) {
        Thread gifReader = new Thread() {
            @Override
            public void run() {
                Log.d(AdContext.LOG_TAG, "Decoding Gif");
                gifDecoder.read(gif);

                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gifReady();
                    }
                });
            }
        };

        gifReader.start();
    }

    private void gifReady() {
        Log.d(AdContext.LOG_TAG, "GIF decoded, starting animation thread");
        animationThread = new AnimationThread();
        animationThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.d(AdContext.LOG_TAG, "GifDecoderView detached from window");

        if (null != animationThread && animationThread.isAlive()) {
            animationThread.interrupt();
        }
    }

    private class AnimationThread extends Thread {
        @Override
        public void run() {
            // interrupted() clears the flag, so an interrupt that arrives outside sleep stops the
            // loop here. One that arrives during sleep ends the loop through the catch below.
            while (!interrupted()) {
                gifDecoder.advance();

                final Bitmap bitmap = gifDecoder.getNextFrame();

                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The frame may already be recycled when the main thread runs this, so
                        // such frames are skipped.
                        if (null != bitmap && !bitmap.isRecycled()) {
                            setImageBitmap(bitmap);
                            invalidate();
                        }
                    }
                });

                // A still image is posted once, and the thread then exits instead of posting the
                // same frame again.
                if (gifDecoder.frameCount == 1) {
                    break;
                }

                int delay = gifDecoder.getNextDelay();
                // A zero or negative delay moves straight to the next frame without sleeping.
                if (delay <= 0) {
                    continue;
                }

                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    break;
                }
            }

            Log.d(AdContext.LOG_TAG, "Animation thread exiting!");
        }
    }
}
