/*
 * Dagger factory that builds a NotifyManager from five providers. It resolves four of them when
 * get is called and passes the event plugin provider to the manager as a Lazy.
 */
package ru.pelraro.libnotify.storage;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.NotificationComponent;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class NotifyManagerFactory implements Factory<NotifyManager> {
    private final Provider<MessageBus> messageBusProvider;

    private final Provider<KeyValueStorage> storageProvider;

    private final Provider<ApplicationModule.ApplicationStartConfig> startConfigProvider;

    private final Provider<NotificationComponent> logicListenerProvider;

    private final Provider<ApiEventPlugin> apiProvider;

    /**
     * Private; instances are obtained through create.
     */
    private NotifyManagerFactory(Provider<MessageBus> messageBusProvider, Provider<KeyValueStorage> storageProvider, Provider<ApplicationModule.ApplicationStartConfig> startConfigProvider, Provider<NotificationComponent> logicListenerProvider, Provider<ApiEventPlugin> apiProvider) {
        this.messageBusProvider = messageBusProvider;
        this.storageProvider = storageProvider;
        this.startConfigProvider = startConfigProvider;
        this.logicListenerProvider = logicListenerProvider;
        this.apiProvider = apiProvider;
    }

    /**
     * Each call builds a new NotifyManager. DoubleCheck.lazy wraps the provider so that
     * ApiEventPlugin is fetched on the first Lazy.get() and that same instance is returned on
     * every later call.
     */
    @Override
    public NotifyManager get() {
        return new NotifyManager(messageBusProvider.get(), storageProvider.get(), startConfigProvider.get(), logicListenerProvider.get(), DoubleCheck.lazy(apiProvider));
    }

    /**
     * Only stores the providers; none of them is invoked until get runs.
     */
    public static NotifyManagerFactory create(Provider<MessageBus> messageBusProvider, Provider<KeyValueStorage> storageProvider, Provider<ApplicationModule.ApplicationStartConfig> startConfigProvider, Provider<NotificationComponent> logicListenerProvider, Provider<ApiEventPlugin> apiProvider) {
        return new NotifyManagerFactory(messageBusProvider, storageProvider, startConfigProvider, logicListenerProvider, apiProvider);
    }
}
