/*
 * Marker interface that adds no members to ApiPlugin.
 */
package ru.pelraro.libnotify.gcm;

import ru.pelraro.notify.core.api.ApiPlugin;

public interface GcmApiPlugin extends ApiPlugin {
}
