/*
 * Dagger factory for NotifySettings that holds providers for the ApiManager and the Context, and
 * resolves them only when an instance is requested.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.notify.core.api.ApiManager;

public final class NotifySettingsFactory implements Factory<NotifySettings> {
    private final Provider<ApiManager> apiManagerProvider;

    private final Provider<Context> contextProvider;

    private NotifySettingsFactory(Provider<ApiManager> apiManagerProvider, Provider<Context> contextProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.contextProvider = contextProvider;
    }

    /**
     * Builds a new NotifySettings on every call, fetching both dependencies from their providers
     * at that moment; nothing is cached here.
     */
    @Override
    public NotifySettings get() {
        return new NotifySettings(apiManagerProvider.get(), contextProvider.get());
    }

    /**
     * Wraps the two providers without invoking them.
     */
    public static NotifySettingsFactory create(Provider<ApiManager> apiManagerProvider, Provider<Context> contextProvider) {
        return new NotifySettingsFactory(apiManagerProvider, contextProvider);
    }
}
