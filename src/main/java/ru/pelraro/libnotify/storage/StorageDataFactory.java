/*
 * Dagger factory that wraps instance data from the given provider in a CachedInstanceData, making
 * a new wrapper on every get call.
 */
package ru.pelraro.libnotify.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.notify.core.storage.InstanceData;

public final class StorageDataFactory implements Factory {

    private final Provider<InstanceData> instanceDataProvider;

    private StorageDataFactory(Provider<InstanceData> instanceDataProvider) {
        this.instanceDataProvider = instanceDataProvider;
    }

    public static StorageDataFactory create(Provider<InstanceData> instanceDataProvider) {
        return new StorageDataFactory(instanceDataProvider);
    }

    @Override
    public final Object get() {
        // The inner instance data is fetched from its provider on every call; whether calls share
        // it depends on how that provider is bound.
        return new CachedInstanceData(instanceDataProvider.get());
    }
}
