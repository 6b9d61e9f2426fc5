/*
 * Dagger factory that builds a new NotifyResourceParams from the context provider on every get
 * call; create is the only way to obtain the factory.
 */
package ru.pelraro.libnotify.api;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotifyResourceParamsFactory implements Factory {
    private final Provider<Context> contextProvider;

    private NotifyResourceParamsFactory(final Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new NotifyResourceParams(contextProvider.get());
    }

    public static NotifyResourceParamsFactory create(final Provider<Context> contextProvider) {
        return new NotifyResourceParamsFactory(contextProvider);
    }
}
