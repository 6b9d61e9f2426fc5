/*
 * Fills the name, key and server id held by ResourceParamsBase. Name and key each come from
 * getFromResources, given a string resource id, three further strings and a flag that is true for
 * the name and false for the key; the server id comes from InternalFactory, using the context.
 */
package ru.pelraro.libnotify.api;

import android.content.Context;

import javax.inject.Inject;

import ru.pelraro.libnotify.R;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.api.ResourceParamsBase;

public final class NotifyResourceParams extends ResourceParamsBase {
    @Inject
    NotifyResourceParams(final Context context) {
        super(context);
    }

    @Override
    protected void loadFromResources() {
        name = getFromResources(R.string.libnotify_application_name, "libnotify", "libnotify_application_name", "ru.pelraro.libnotify.application_name", true);
        key = getFromResources(R.string.libnotify_application_key, "libnotify", "libnotify_application_key", "ru.pelraro.libnotify.application_key", false);
        serverId = InternalFactory.getLibnotifyServerId(context);
    }
}
