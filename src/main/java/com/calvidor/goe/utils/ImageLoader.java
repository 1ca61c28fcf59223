/*
 * load works on a ThreadHelper worker. It takes the bitmap from ImageCache or fetches it with
 * BitmapLoader, which caches the full-size original. It then scales a copy to the loader's width
 * and height and posts that copy to the view on the main thread.
 */
package com.calvidor.goe.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvidor.goe.cache.ImageCache;
import com.calvidor.goe.utils.thread.ThreadHelper;

/**
 * Loads images off the main thread into views, scaled to one size.
 */
public class ImageLoader {
    private final int width;
    private final int height;

    public ImageLoader(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void load(ImageView view, String uri) {
        ThreadHelper.runAsync(() -> {
            Bitmap cached = ImageCache.getInstance().get(uri);
            Bitmap bitmap = cached != null ? cached : BitmapLoader.load(uri);
            // When no image can be had, the view keeps whatever it showed before.
            if (bitmap != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                ThreadHelper.runOnMainThread(() -> view.setImageBitmap(scaled));
            }
        });
    }
}
