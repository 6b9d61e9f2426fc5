/*
 * Dagger factory that builds a new NotifyInstanceData on every get call, from a context provider
 * and a key-value storage provider. The storage provider is wrapped in DoubleCheck.lazy on each
 * call, so every instance resolves its storage once, on first use, rather than at construction.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.notify.core.storage.KeyValueStorage;

public final class NotifyInstanceDataFactory implements Factory {

    private final Provider<Context> contextProvider;

    private final Provider<KeyValueStorage> keyValueStorageProvider;

    private NotifyInstanceDataFactory(Provider<Context> contextProvider,
                                      Provider<KeyValueStorage> keyValueStorageProvider) {
        this.contextProvider = contextProvider;
        this.keyValueStorageProvider = keyValueStorageProvider;
    }

    public static NotifyInstanceDataFactory create(Provider<Context> contextProvider,
                                                   Provider<KeyValueStorage> keyValueStorageProvider) {
        return new NotifyInstanceDataFactory(contextProvider, keyValueStorageProvider);
    }

    @Override
    public final Object get() {
        // The context is resolved now; storage waits until the instance first asks for it.
        return new NotifyInstanceData(this.contextProvider.get(), DoubleCheck.lazy(this.keyValueStorageProvider));
    }
}
