/*
 * Bitmap memory cache capped at 5 * 1024 = 5120 units, where each bitmap weighs its byte count /
 * 1024, rounded down, in kilobytes.
 */
package ru.pelraro.libnotify.storage;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

final class BitmapCache extends LruCache {

    final NotifyLogic owner;

    BitmapCache(NotifyLogic logic) {
        super(5 * 1024);
        this.owner = logic;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return ((Bitmap) value).getByteCount() / 1024;
    }
}
