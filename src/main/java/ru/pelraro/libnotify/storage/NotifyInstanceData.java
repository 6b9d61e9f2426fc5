/*
 * Instance data stored under the NOTIFY_CACHE name, whose id reading and resetting both go to
 * UnsafeInstallation with this object's context instead of the base class's own handling.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import dagger.Lazy;

import javax.inject.Inject;

import ru.pelraro.notify.core.storage.InstanceDataImpl;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.UnsafeInstallation;

public final class NotifyInstanceData extends InstanceDataImpl {

    @Inject
    NotifyInstanceData(Context context, Lazy<KeyValueStorage> storage) {
        // The key-value storage is lazy, so it is not built until first used.
        super(context, storage, "NOTIFY_CACHE");
    }

    @Override
    public final String getId() {
        return UnsafeInstallation.id(getContext());
    }

    @Override
    public final void resetId() {
        UnsafeInstallation.reset(getContext());
    }
}
