/*
 * Tests the ad banner view and the GIF decoder under Robolectric. An ad server is started inside
 * the test, and the HTTP proxy port is pointed at it so the view's requests reach it. AsyncTasks
 * run at once on the calling thread, and the main looper is idled so posted results land before
 * the assertions. Banners are PNG or GIF images built in memory with ImageIO. The GIF has two
 * frames whose pixels follow formulas that the tests work out again to check each decoded pixel.
 */
package com.bribeza.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bribeza.adserver.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    /**
     * Logical screen size of the test GIF. Both frames fill it, so the decoder's canvas and each
     * frame share these bounds.
     */
    private static final int W = 160;
    private static final int H = 80;
    /**
     * Frame one's four colours as opaque ARGB: red, green, blue and yellow.
     */
    private static final int[] PALETTE_1 = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00};

    /**
     * JUnit makes a new test object for each test, so each test gets its own activity. setup()
     * creates and resumes it, and stop() destroys it.
     */
    private final ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
    private StandInAdServer server;

    @Before
    public void runTasksAtOnce() {
        // Runs each AsyncTask body on the thread that calls execute, so the network work is done
        // before the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() throws IOException {
        host.destroy();
        if (server != null) {
            server.close();
        }
        // Moves the proxy port off the closed server, so the next test begins without it.
        System.setProperty("http.proxyPort", "1");
    }

    @Test
    public void pngBannerShowsClicksThroughAndIsReadFromTheCacheNextTime() throws Exception {
        // The timestamp gives a name that nothing has cached yet, so this first load must fetch
        // the image from the server.
        String name = "banner-" + System.nanoTime() + ".png";
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        AdView ad = show(name, png.toByteArray());
        // The banner is the view's first child, an ImageView whose bitmap keeps the PNG's 40-pixel
        // width.
        Bitmap shown = ((BitmapDrawable) ((ImageView) ad.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(View.VISIBLE, ad.getVisibility());

        ad.performClick();
        Intent click = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals(Uri.parse("http://syndication.traffichaus.com/adserve/click.php?z=1"), click.getData());

        // A second view asks for the ad index again but takes the image from the cache. That gives
        // two index requests and only one image request.
        AdView again = new AdView(host.get());
        ShadowLooper.idleMainLooper();
        assertTrue(again.getChildAt(0) instanceof ImageView);
        assertEquals(2, Collections.frequency(server.getRequests(), "/adserve/index.php"));
        assertEquals(1, Collections.frequency(server.getRequests(), "/adserve/" + name));
    }

    @Test
    public void gifBannerAnimatesInAGifDecoderView() throws Exception {
        // The name ends in .gif, which is the case that makes the view use a GifDecoderView child.
        AdView ad = show("banner-" + System.nanoTime() + ".gif", twoFrameGif());
        ImageView gif = (ImageView) ad.getChildAt(0);
        assertEquals(GifDecoderView.class, gif.getClass());
        // The drawable appears only after some delay. The loop sleeps and idles the main looper up
        // to 200 times, about two seconds, before the assertion.
        for (int i = 0; i < 200 && gif.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(gif.getDrawable());
    }

    @Test
    public void gifDecoderReadsFramesDelaysAndPixels() throws Exception {
        GifDecoder decoder = new GifDecoder();
        decoder.read(twoFrameGif());
        assertEquals(2, decoder.frameCount);

        // Two rounds check the wrap. After frame two, advance returns to frame one, which
        // getNextFrame draws again from a cleared canvas.
        for (int loop = 0; loop < 2; loop++) {
            decoder.advance();
            Bitmap first = decoder.getNextFrame();
            assertEquals(W, first.getWidth());
            // The delays are written in hundredths of a second, 7 and 12, and read back as 70 and
            // 120 ms.
            assertEquals(70, decoder.getNextDelay());
            // Take (5, 3): 5 / 4 + 3 = 4, and 4 % 4 = 0, which is red. Take (17, 2): 4 + 2 = 6,
            // which gives index 2, blue.
            for (int[] p : new int[][] {{0, 0}, {5, 3}, {17, 2}, {159, 79}}) {
                assertEquals(PALETTE_1[firstFrame(p[0], p[1])], first.getPixel(p[0], p[1]));
            }

            decoder.advance();
            Bitmap second = decoder.getNextFrame();
            assertEquals(120, decoder.getNextDelay());
            int[] indexes = secondFrame();
            // Frame two covers the whole screen with disposal none, so each pixel is its colour at
            // index y * W + x. Because this frame is interlaced, a wrong row order would fail
            // here.
            for (int[] p : new int[][] {{0, 0}, {7, 5}, {64, 33}, {159, 79}}) {
                assertEquals(secondPalette(indexes[p[1] * W + p[0]]), second.getPixel(p[0], p[1]));
            }
        }
    }

    @Test
    public void noBannerOrNoAnswerHidesTheAdView() throws Exception {
        // With no banner to serve, the view hides itself.
        assertEquals(View.GONE, show(null, null).getVisibility());

        // With the server closed the request gets no answer, and a new view is hidden as well.
        server.close();
        AdView unanswered = new AdView(host.get());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, unanswered.getVisibility());
    }

    private AdView show(String bannerName, byte[] banner) throws IOException {
        server = new StandInAdServer(bannerName, banner);
        // Routes the view's HTTP requests to this server's port.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        AdView ad = new AdView(host.get());
        host.get().setContentView(ad);
        // Lets the posted result reach the view before the caller checks it.
        ShadowLooper.idleMainLooper();
        return ad;
    }

    private static int firstFrame(int x, int y) {
        // Gives diagonal stripes four pixels wide, with the index moving on by one for each row
        // down.
        return (x / 4 + y) % 4;
    }

    /** Noise over 16 colours, so the LZW table fills up and starts again. */
    private static int[] secondFrame() {
        // The fixed seed makes the written frame and the checks see the same noise.
        Random random = new Random(42);
        int[] indexes = new int[W * H];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = random.nextInt(16);
        }
        return indexes;
    }

    private static int secondPalette(int index) {
        // Multiplication binds before the shifts. Index 2 gives red 30, green 255 - 30 = 225 and
        // blue 128, which is 0xFF1EE180.
        return 0xFF000000 | index * 0x0F << 16 | (255 - index * 0x0F) << 8 | 0x80;
    }

    /** Frame one: 4 colours, 70 ms. Frame two: 16 colours, interlaced, 120 ms. */
    static byte[] twoFrameGif() throws IOException {
        BufferedImage first = indexed(PALETTE_1);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                first.getRaster().setSample(x, y, 0, firstFrame(x, y));
            }
        }
        int[] palette = new int[16];
        for (int i = 0; i < 16; i++) {
            palette[i] = secondPalette(i);
        }
        BufferedImage second = indexed(palette);
        int[] indexes = secondFrame();
        for (int i = 0; i < indexes.length; i++) {
            second.getRaster().setSample(i % W, i / W, 0, indexes[i]);
        }

        // The GIF writer puts both frames into one sequence, and frame() sets each frame's
        // metadata.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            frame(writer, first, 7, false);
            frame(writer, second, 12, true);
            writer.endWriteSequence();
        }
        return gif.toByteArray();
    }

    private static BufferedImage indexed(int[] palette) {
        // An 8-bit model that holds only palette.length colours and has no transparent index, so
        // each pixel stores its exact index.
        IndexColorModel colours = new IndexColorModel(8, palette.length, palette, 0, false, -1, DataBuffer.TYPE_BYTE);
        return new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED, colours);
    }

    private static void frame(ImageWriter writer, BufferedImage image, int delay, boolean interlaced) throws IOException {
        ImageWriteParam param = writer.getDefaultWriteParam();
        // Edits the writer's default native metadata for this image: the delay in hundredths of a
        // second, no disposal, and the interlace flag.
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
        String format = metadata.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
        Element control = (Element) root.getElementsByTagName("GraphicControlExtension").item(0);
        control.setAttribute("delayTime", String.valueOf(delay));
        control.setAttribute("disposalMethod", "none");
        ((Element) root.getElementsByTagName("ImageDescriptor").item(0)).setAttribute("interlaceFlag", interlaced ? "TRUE" : "FALSE");
        IndexColorModel colours = (IndexColorModel) image.getColorModel();
        // A local table with every palette entry gives each frame its own colours, which the
        // decoder reads in place of the global table.
        IIOMetadataNode table = new IIOMetadataNode("LocalColorTable");
        table.setAttribute("sizeOfLocalColorTable", String.valueOf(colours.getMapSize()));
        table.setAttribute("sortFlag", "FALSE");
        for (int i = 0; i < colours.getMapSize(); i++) {
            IIOMetadataNode entry = new IIOMetadataNode("ColorTableEntry");
            entry.setAttribute("index", String.valueOf(i));
            entry.setAttribute("red", String.valueOf(colours.getRed(i)));
            entry.setAttribute("green", String.valueOf(colours.getGreen(i)));
            entry.setAttribute("blue", String.valueOf(colours.getBlue(i)));
            table.appendChild(entry);
        }
        root.appendChild(table);
        // Writes the edited tree back into the metadata before the frame goes out.
        metadata.setFromTree(format, root);
        writer.writeToSequence(new IIOImage(image, null, metadata), param);
    }
}
