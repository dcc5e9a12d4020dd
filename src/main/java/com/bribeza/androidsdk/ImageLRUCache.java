/*
 * Keeps downloaded banner images in a disk LRU cache under the app's cache subdirectory, limited
 * to AdContext.CACHE_MAX_SIZE bytes with one value per entry. fetchImage looks up the entry keyed
 * by the URL's hex hash and returns its bytes. On a miss it downloads the whole image, writes it
 * to a new entry, commits it and returns the downloaded bytes. A single process-wide instance is
 * created lazily on first use.
 */
package com.bribeza.androidsdk;

import com.jakewharton.disklrucache.DiskLruCache;
import com.bribeza.androidsdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageLRUCache {
    private static ImageLRUCache singleton;

    private DiskLruCache cache;

    private ImageLRUCache(AdContext adContext) throws IOException {
        // The arguments after the directory are the app version and the number of values per
        // entry. A different version makes the library discard existing entries.
        this.cache = DiskLruCache.open(
                adContext.getCacheDir(),
                1,
                1,
                AdContext.CACHE_MAX_SIZE);
    }

    public static ImageLRUCache getInstance(AdContext adContext) throws IOException {
        if (null == singleton) {
            singleton = new ImageLRUCache(adContext);
        }

        return singleton;
    }

    public byte[] fetchImage(String imageUrl) throws IOException {
        DiskLruCache.Snapshot value = cache.get(hashCode(imageUrl));

        byte[] bytes;

        if (null == value) {
            bytes = downloadAndCacheImage(imageUrl);
        } else {
            bytes = Util.toByteArray(value.getInputStream(0));
            // Closing the snapshot releases its file stream once the bytes have been read.
            value.close();
        }

        return bytes;
    }

    private byte[] downloadAndCacheImage(String imageUrl) throws IOException {
        URLConnection conn = (new URL(imageUrl)).openConnection();

        InputStream connInputStream = conn.getInputStream();
        byte[] image;
        try {
            image = Util.toByteArray(connInputStream);
        } finally {
            connInputStream.close();
        }

        DiskLruCache.Editor editor = cache.edit(hashCode(imageUrl));
        OutputStream cacheOutputStream = editor.newOutputStream(0);
        cacheOutputStream.write(image);
        cacheOutputStream.close();
        editor.commit();

        return image;
    }

    private static String hashCode(String string) {
        // A hashCode of 255 gives the key "ff"; a negative hash keeps its minus sign.
        return Integer.toString(string.hashCode(), 16);
    }
}
