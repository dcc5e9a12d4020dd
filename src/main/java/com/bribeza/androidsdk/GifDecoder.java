package com.bribeza.androidsdk;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a or 89a) held in memory: the logical screen, the global and local colour
 * tables, the graphic control extension of each frame (delay, transparent index, disposal) and the
 * LZW-compressed image data, interlaced or not. Frames are drawn in turn on a canvas of the
 * logical screen's size, so each bitmap shows the whole picture at that point of the animation.
 */
class GifDecoder {
    private static final int MAX_CODES = 4096;
    /** Used for a frame that gives no delay, as browsers do. */
    private static final int DEFAULT_DELAY = 100;

    private static final int DISPOSE_BACKGROUND = 2;
    private static final int DISPOSE_PREVIOUS = 3;

    int frameCount;

    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] globalTable;
    private final List<Frame> frames = new ArrayList<Frame>();

    private int current = -1;
    private int drawn = -1;
    private int[] canvas;
    private int[] saved;

    private static class Frame {
        int x, y, w, h;
        int[] table;
        byte[] pixels;
        int delay;
        int dispose;
        int transparent = -1;
    }

    /**
     * Reads every frame of gif. Data that breaks off keeps the frames read before it.
     */
    void read(byte[] gif) {
        data = gif;
        pos = 0;
        width = 0;
        height = 0;
        frames.clear();
        current = -1;
        drawn = -1;
        try {
            readContents();
        } catch (RuntimeException e) {
            Log.w(AdContext.LOG_TAG, "GIF data is cut short or malformed", e);
        }
        frameCount = frames.size();
        canvas = new int[width * height];
    }

    /**
     * Moves to the next frame, back to the first after the last.
     */
    void advance() {
        if (frameCount > 0) {
            current = (current + 1) % frameCount;
        }
    }

    /**
     * The picture at the current frame, or null before the first advance.
     */
    Bitmap getNextFrame() {
        if (current < 0) {
            return null;
        }
        if (current <= drawn) {
            drawn = -1;
        }
        while (drawn < current) {
            draw(drawn + 1);
        }
        return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * How long the current frame stays, in milliseconds.
     */
    int getNextDelay() {
        if (current < 0 || frames.get(current).delay <= 0) {
            return DEFAULT_DELAY;
        }
        return frames.get(current).delay;
    }

    private void readContents() {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IllegalArgumentException("not a GIF");
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        pos += 2; // background colour index and pixel aspect ratio
        if ((packed & 0x80) != 0) {
            globalTable = readColorTable(2 << (packed & 7));
        }

        Frame next = new Frame();
        while (pos < data.length) {
            int code = readByte();
            if (code == 0x2C) {
                readImage(next);
                frames.add(next);
                next = new Frame();
            } else if (code == 0x21) {
                if (readByte() == 0xF9) {
                    pos++; // block size
                    int flags = readByte();
                    next.dispose = (flags >> 2) & 7;
                    next.delay = readShort() * 10;
                    int transparent = readByte();
                    if ((flags & 1) != 0) {
                        next.transparent = transparent;
                    }
                }
                readBlocks();
            } else {
                break; // trailer
            }
        }
    }

    private void readImage(Frame frame) {
        frame.x = readShort();
        frame.y = readShort();
        frame.w = readShort();
        frame.h = readShort();
        int packed = readByte();
        frame.table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        int minCodeSize = readByte();
        byte[] pixels = decodeLzw(readBlocks(), minCodeSize, frame.w * frame.h);
        frame.pixels = (packed & 0x40) != 0 ? deinterlace(pixels, frame.w, frame.h) : pixels;
    }

    /**
     * Expands the variable-length codes, read least significant bit first, into colour indexes.
     */
    private static byte[] decodeLzw(byte[] block, int minCodeSize, int pixelCount) {
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int available = clear + 2;
        int codeSize = minCodeSize + 1;

        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }

        byte[] pixels = new byte[pixelCount];
        int out = 0;
        int old = -1;
        byte first = 0;
        int bit = 0;
        int bits = block.length * 8;

        while (out < pixelCount && bit + codeSize <= bits) {
            int code = 0;
            for (int i = 0; i < codeSize; i++, bit++) {
                code |= ((block[bit >> 3] >> (bit & 7)) & 1) << i;
            }

            if (code == clear) {
                codeSize = minCodeSize + 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                first = suffix[code];
                pixels[out++] = first;
                old = code;
                continue;
            }

            int in = code;
            int top = 0;
            if (code >= available) {
                // The code being defined right now: the previous string and its own first byte.
                stack[top++] = first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code];
            stack[top++] = first;

            if (available < MAX_CODES) {
                prefix[available] = (short) old;
                suffix[available] = first;
                available++;
                if (available == 1 << codeSize && available < MAX_CODES) {
                    codeSize++;
                }
            }
            old = in;

            while (top > 0 && out < pixelCount) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }

    /**
     * Interlaced rows come every 8th from 0, every 8th from 4, every 4th from 2, then every 2nd
     * from 1.
     */
    private static byte[] deinterlace(byte[] pixels, int w, int h) {
        byte[] rows = new byte[pixels.length];
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        int line = 0;
        for (int pass = 0; pass < 4; pass++) {
            for (int y = starts[pass]; y < h; y += steps[pass], line++) {
                System.arraycopy(pixels, line * w, rows, y * w, w);
            }
        }
        return rows;
    }

    private void draw(int index) {
        if (index == 0) {
            Arrays.fill(canvas, 0);
        } else {
            Frame last = frames.get(index - 1);
            if (last.dispose == DISPOSE_BACKGROUND) {
                for (int y = last.y; y < Math.min(last.y + last.h, height); y++) {
                    for (int x = last.x; x < Math.min(last.x + last.w, width); x++) {
                        canvas[y * width + x] = 0;
                    }
                }
            } else if (last.dispose == DISPOSE_PREVIOUS && saved != null) {
                System.arraycopy(saved, 0, canvas, 0, canvas.length);
            }
        }

        Frame frame = frames.get(index);
        if (frame.dispose == DISPOSE_PREVIOUS) {
            saved = canvas.clone();
        }
        for (int y = 0; y < frame.h && frame.y + y < height; y++) {
            for (int x = 0; x < frame.w && frame.x + x < width; x++) {
                int colour = frame.pixels[y * frame.w + x] & 0xFF;
                if (colour != frame.transparent && colour < frame.table.length) {
                    canvas[(frame.y + y) * width + frame.x + x] = frame.table[colour];
                }
            }
        }
        drawn = index;
    }

    private int[] readColorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
        }
        return table;
    }

    /**
     * Joins the data sub-blocks up to the zero-length one that ends them.
     */
    private byte[] readBlocks() {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        int size;
        while ((size = readByte()) > 0) {
            block.write(data, pos, size);
            pos += size;
        }
        return block.toByteArray();
    }

    private int readByte() {
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        return readByte() | readByte() << 8;
    }
}
