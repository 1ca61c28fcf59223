/*
 * Keeps loaded bitmaps in one process-wide LRU map keyed by their address, which ImageLoader
 * checks before it loads a photo.
 */
package com.calvidor.goe.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Loaded bitmaps by address, the least recently used dropped past 16 MB.
 */
public class ImageCache {
    private static final ImageCache instance = new ImageCache();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counting bytes makes the limit 16 * 1024 * 1024 = 16,777,216 bytes rather than
            // entries; a 1000x1000 ARGB_8888 bitmap counts 4,000,000, so about four such bitmaps
            // fit.
            return value.getByteCount();
        }
    };

    public static ImageCache getInstance() {
        return instance;
    }

    public Bitmap get(String uri) {
        return cache.get(uri);
    }

    public void put(String uri, Bitmap bitmap) {
        cache.put(uri, bitmap);
    }
}
