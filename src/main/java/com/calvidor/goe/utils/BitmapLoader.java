/*
 * Opens the URL, decodes the stream and caches the bitmap under the same uri string that
 * ImageLoader looks up.
 */
package com.calvidor.goe.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvidor.goe.cache.ImageCache;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches and decodes an image on the caller's thread, and keeps it in ImageCache. Null when it
 * cannot be had.
 */
public class BitmapLoader {

    public static Bitmap load(String uri) {
        try (InputStream in = new URL(uri).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) ImageCache.getInstance().put(uri, bitmap);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
