/*
 * Settings store built on AsyncSettings under the name NOTIFY_SETTINGS, created by injection with
 * an ApiManager, a Context and the constant 1000.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import javax.inject.Inject;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.storage.AsyncSettings;

public final class NotifySettings extends AsyncSettings {
    @Inject
    NotifySettings(ApiManager apiManager, Context context) {
        super(apiManager, context, "NOTIFY_SETTINGS", 1000);
    }
}
