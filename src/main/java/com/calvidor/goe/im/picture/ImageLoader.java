/*
 * Loads a preview bitmap on a background thread, first from ImageCache and otherwise from
 * BitmapLoader, then delivers it to the callback on the activity's UI thread.
 */
package com.calvidor.goe.im.picture;

import android.app.Activity;
import android.graphics.Bitmap;

import com.calvidor.goe.cache.ImageCache;
import com.calvidor.goe.utils.BitmapLoader;
import com.calvidor.goe.utils.thread.ThreadHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads a photo for the preview off the main thread and hands it to the callback on the
 * activity's thread; null when it cannot be had.
 */
public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    public void loadPreview(String path, Activity activity, Function1<? super Bitmap, Unit> callback) {
        ThreadHelper.runAsync(() -> {
            Bitmap cached = ImageCache.getInstance().get(path);
            // A cache hit skips loading; a freshly loaded bitmap is not put into the cache here.
            Bitmap bitmap = cached != null ? cached : BitmapLoader.load(path);
            // The callback may get null when neither source has the bitmap.
            activity.runOnUiThread(() -> callback.invoke(bitmap));
        });
    }
}
