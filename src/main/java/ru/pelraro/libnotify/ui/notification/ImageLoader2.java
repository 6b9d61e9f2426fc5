/*
 * Loads bitmaps by URL, either directly, throwing IOException on failure, or through a callback
 * that receives the bitmap or the exception.
 */
package ru.pelraro.libnotify.ui.notification;

import android.graphics.Bitmap;

import java.io.IOException;

public interface ImageLoader2 {
    interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, IOException exc);
    }

    Bitmap loadImage(String url) throws IOException;
    void loadImageAsync(String url, ImageCallback callback);
}
