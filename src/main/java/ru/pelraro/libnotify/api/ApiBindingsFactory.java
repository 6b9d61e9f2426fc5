/*
 * Builds EventManager instances from eleven injected providers, and create is the only way to
 * obtain the factory. Each get() call makes a new EventManager: the message bus, ApiManager,
 * AppStateTrackerApi and start config are resolved at once, while the other seven are passed as
 * DoubleCheck.lazy wrappers. NotificationComponentImpl wraps this factory in DoubleCheck.provider,
 * and that wrapper is what makes the EventManager a single shared instance there.
 */
package ru.pelraro.libnotify.api;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.libnotify.requests.RequestFactory;
import ru.pelraro.libnotify.storage.events.EventStorage;
import ru.pelraro.notify.core.api.AlarmManager;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Holds providers only, so building the factory resolves nothing; work happens in get().
 */
public final class ApiBindingsFactory implements Factory<EventManager> {
    private final Provider<MessageBus> messageBus;
    private final Provider<ApiManager> apiManager;
    private final Provider<AppStateTrackerApi> pluginProvider;
    private final Provider<ApplicationModule.ApplicationStartConfig> startConfig;
    private final Provider<AlarmManager> alarmManager;
    private final Provider<ActionExecutor> actionExecutor;
    private final Provider<KeyValueStorage> keyValueStorage;
    /**
     * Despite the name, this one supplies EventStorage; in NotificationComponentImpl it is backed
     * by the CacheStorageFactory singleton.
     */
    private final Provider<EventStorage> settingsProvider;
    /**
     * Despite the name, this one supplies NotificationPreferences; in NotificationComponentImpl it
     * is a DelegateFactory whose real provider is set after this factory is created.
     */
    private final Provider<NotificationPreferences> storageProvider;
    private final Provider<RequestFactory> requestsProvider;
    private final Provider<LockManager> lockManager;

    private ApiBindingsFactory(Provider<MessageBus> messageBus, Provider<ApiManager> apiManager,
                               Provider<AppStateTrackerApi> pluginProvider, Provider<ApplicationModule.ApplicationStartConfig> startConfig,
                               Provider<AlarmManager> alarmManager, Provider<ActionExecutor> actionExecutor,
                               Provider<KeyValueStorage> keyValueStorage, Provider<EventStorage> settingsProvider,
                               Provider<NotificationPreferences> storageProvider,  Provider<RequestFactory> requestsProvider,
                               Provider<LockManager> lockManager){
        this.messageBus = messageBus;
        this.apiManager = apiManager;
        this.pluginProvider = pluginProvider;
        this.startConfig = startConfig;
        this.alarmManager = alarmManager;
        this.actionExecutor = actionExecutor;
        this.keyValueStorage = keyValueStorage;
        this.settingsProvider = settingsProvider;
        this.storageProvider = storageProvider;
        this.requestsProvider = requestsProvider;
        this.lockManager = lockManager;
    }

    /**
     * Parameters are kept in the same order the constructor and EventManager expect, so swapping
     * two providers of compatible raw types would go unnoticed.
     */
    public static ApiBindingsFactory create(Provider<MessageBus> messageBus, Provider<ApiManager> apiManager,
                                               Provider<AppStateTrackerApi> pluginProvider, Provider<ApplicationModule.ApplicationStartConfig> startConfig,
                                               Provider<AlarmManager> alarmManager, Provider<ActionExecutor> actionExecutor,
                                               Provider<KeyValueStorage> keyValueStorage, Provider<EventStorage> settingsProvider,
                                               Provider<NotificationPreferences> storageProvider, Provider<RequestFactory> requestsProvider,
                                               Provider<LockManager> lockManager){
        return new ApiBindingsFactory(messageBus, apiManager, pluginProvider, startConfig, alarmManager,
                actionExecutor, keyValueStorage, settingsProvider, storageProvider, requestsProvider, lockManager);
    }

    @Override
    public final EventManager get() {
        // Deferring the last seven matters because the factories behind NotificationPreferences,
        // RequestFactory and ActionExecutor themselves take the EventManager provider. Lazy
        // wrappers let the EventManager be built without building those objects first. Each Lazy
        // calls its provider on its first get() and returns that cached value afterwards.
        return new EventManager(messageBus.get(), apiManager.get(), pluginProvider.get(), startConfig.get(),
                DoubleCheck.lazy(alarmManager), DoubleCheck.lazy(actionExecutor), DoubleCheck.lazy(keyValueStorage),
                DoubleCheck.lazy(settingsProvider), DoubleCheck.lazy(storageProvider), DoubleCheck.lazy(requestsProvider),
                DoubleCheck.lazy(lockManager));
    }
}
