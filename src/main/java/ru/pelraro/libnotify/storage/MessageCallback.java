/*
 * Callback that receives a push message together with an image loader to use with it.
 */
package ru.pelraro.libnotify.storage;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.ui.notification.ImageLoader2;

public interface MessageCallback {
    void onMessage(NotifyGcmMessage message, ImageLoader2 imageLoader);
}
