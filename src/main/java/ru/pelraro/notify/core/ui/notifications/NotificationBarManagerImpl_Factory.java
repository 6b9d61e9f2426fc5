/*
 * Dagger-style factory for NotificationBarManager. create() stores four providers, and each get()
 * reads every one of them and builds a new NotificationBarManagerImpl. No instance is kept here,
 * so any sharing or scoping depends on whatever holds this factory. The provider values are taken
 * at each get() call, not when the factory is created.
 */
package ru.pelraro.notify.core.ui.notifications;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Builds a new NotificationBarManagerImpl on every get(), in the shape of a generated Dagger
 * factory.
 */
public final class NotificationBarManagerImpl_Factory implements Factory<NotificationBarManager> {
    private final Provider<Context> contextProvider;
    private final Provider<MessageBus> busProvider;
    private final Provider<ApiManager> apiManagerProvider;
    private final Provider<NotificationChannelSettings> channelSettingsProvider;

    /**
     * Private, so instances are made only through create().
     */
    private NotificationBarManagerImpl_Factory(Provider<Context> contextProvider, Provider<MessageBus> busProvider,
                                               Provider<ApiManager> apiManagerProvider,
                                               Provider<NotificationChannelSettings> channelSettingsProvider) {
        this.contextProvider = contextProvider;
        this.busProvider = busProvider;
        this.apiManagerProvider = apiManagerProvider;
        this.channelSettingsProvider = channelSettingsProvider;
    }

    public static NotificationBarManagerImpl_Factory create(Provider<Context> contextProvider, Provider<MessageBus> busProvider,
                                                            Provider<ApiManager> apiManagerProvider,
                                                            Provider<NotificationChannelSettings> channelSettingsProvider) {
        return new NotificationBarManagerImpl_Factory(contextProvider, busProvider, apiManagerProvider, channelSettingsProvider);
    }

    @Override
    public NotificationBarManager get() {
        // Every call returns a fresh manager with freshly read dependencies; sharing one instance
        // needs caching outside this factory.
        return new NotificationBarManagerImpl(contextProvider.get(), busProvider.get(), apiManagerProvider.get(),
                channelSettingsProvider.get());
    }
}
