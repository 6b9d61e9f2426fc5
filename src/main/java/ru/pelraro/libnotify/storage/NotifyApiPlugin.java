/*
 * Marker interface typing an API plugin for the notify module; it adds no methods.
 */
package ru.pelraro.libnotify.storage;

import ru.pelraro.notify.core.api.ApiPlugin;

public interface NotifyApiPlugin extends ApiPlugin {
}
