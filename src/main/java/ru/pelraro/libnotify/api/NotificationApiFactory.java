/*
 * Builds NotificationApiImpl objects from thirteen providers, one per dependency, in the form
 * Dagger's Factory interface expects. The static create method is the only way to get a factory,
 * and it only stores the providers. Each call to get fetches three dependencies at once and wraps
 * the other ten in lazy holders. Each of those ten is then produced only when the new
 * implementation first asks for it.
 */
package ru.pelraro.libnotify.api;

import androidx.annotation.NonNull;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.libnotify.gcm.GcmApiPlugin;
import ru.pelraro.libnotify.storage.NotifyApiPlugin;
import ru.pelraro.libnotify.storage.events.EventStorage;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.api.ApplicationModule.ApplicationStartConfig;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.gcm.GcmRegistrar;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.utils.components.MessageBus;

@SuppressWarnings("unchecked")
public final class NotificationApiFactory implements Factory<NotificationApi> {
    /**
     * Every field holds a provider rather than a value, and nothing is resolved until get runs.
     */
    private final Provider<InstanceData> instanceDataProvider;
    private final Provider<AppStateTrackerApi> stateHolderProvider;
    private final Provider<NotificationPreferences> preferencesProvider;
    private final Provider<GcmRegistrar> gcmRegistrarProvider;
    private final Provider<MessageBus> messageBusProvider;
    private final Provider<ApiManager> apiManagerProvider;
    private final Provider<EventStorage> eventRepositoryProvider;
    private final Provider<ActionExecutor> actionExecutorProvider;
    private final Provider<GcmApiPlugin> gcmHelperProvider;
    private final Provider<NotifyApiPlugin> localStorageProvider;
    private final Provider<NetworkManager> networkManagerProvider;
    private final Provider<ApiEventPlugin> eventCollectorProvider;
    private final Provider<ApplicationStartConfig> appConfigProvider;

    /**
     * Private, so instances come only from create. The parameter order differs from the field
     * assignment order, but each argument lands in the field of the same type.
     */
    private NotificationApiFactory(@NonNull final Provider<MessageBus> messageBusProvider,
                                   @NonNull final Provider<ApiManager> apiManagerProvider,
                                   @NonNull final Provider<ApplicationStartConfig> appConfigProvider,
                                   @NonNull final Provider<InstanceData> instanceDataProvider,
                                   @NonNull final Provider<AppStateTrackerApi> stateHolderProvider,
                                   @NonNull final Provider<ActionExecutor> actionExecutorProvider,
                                   @NonNull final Provider<ApiEventPlugin> eventCollectorProvider,
                                   @NonNull final Provider<NotificationPreferences> preferencesProvider,
                                   @NonNull final Provider<GcmRegistrar> gcmRegistrarProvider,
                                   @NonNull final Provider<EventStorage> eventRepositoryProvider,
                                   @NonNull final Provider<GcmApiPlugin> gcmHelperProvider,
                                   @NonNull final Provider<NotifyApiPlugin> localStorageProvider,
                                   @NonNull final Provider<NetworkManager> networkManagerProvider) {
        this.appConfigProvider = appConfigProvider;
        this.instanceDataProvider = instanceDataProvider;
        this.stateHolderProvider = stateHolderProvider;
        this.localStorageProvider = localStorageProvider;

        this.messageBusProvider = messageBusProvider;
        this.apiManagerProvider = apiManagerProvider;
        this.actionExecutorProvider = actionExecutorProvider;
        this.preferencesProvider = preferencesProvider;
        this.gcmRegistrarProvider = gcmRegistrarProvider;
        this.eventRepositoryProvider = eventRepositoryProvider;
        this.gcmHelperProvider = gcmHelperProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.eventCollectorProvider = eventCollectorProvider;
    }

    /**
     * Parameters follow the same order as NotificationApiImpl's constructor. Every provider has a
     * distinct type argument, so passing two of them in the wrong order fails to compile instead
     * of mixing up dependencies.
     */
    @NonNull
    public static NotificationApiFactory create(@NonNull final Provider<MessageBus> messageBusProvider,
                                                @NonNull final Provider<ApiManager> apiManagerProvider,
                                                @NonNull final Provider<ApplicationStartConfig> appConfigProvider,
                                                @NonNull final Provider<InstanceData> instanceDataProvider,
                                                @NonNull final Provider<AppStateTrackerApi> stateHolderProvider,
                                                @NonNull final Provider<ActionExecutor> actionExecutorProvider,
                                                @NonNull final Provider<ApiEventPlugin> eventCollectorProvider,
                                                @NonNull final Provider<NotificationPreferences> preferencesProvider,
                                                @NonNull final Provider<GcmRegistrar> gcmRegistrarProvider,
                                                @NonNull final Provider<EventStorage> eventRepositoryProvider,
                                                @NonNull final Provider<GcmApiPlugin> gcmHelperProvider,
                                                @NonNull final Provider<NotifyApiPlugin> localStorageProvider,
                                                @NonNull final Provider<NetworkManager> networkManagerProvider) {
        return new NotificationApiFactory(
                messageBusProvider,
                apiManagerProvider,
                appConfigProvider,
                instanceDataProvider,
                stateHolderProvider,
                actionExecutorProvider,
                eventCollectorProvider,
                preferencesProvider,
                gcmRegistrarProvider,
                eventRepositoryProvider,
                gcmHelperProvider,
                localStorageProvider,
                networkManagerProvider);
    }

    /**
     * Returns a new NotificationApiImpl on every call; nothing is cached here. That constructor
     * registers the new object with the ApiManager, so each call adds one more API group to the
     * manager.
     */
    @NonNull
    @Override
    public NotificationApi get() {
        // MessageBus, ApiManager and ApplicationStartConfig are fetched now because the
        // implementation's constructor takes them as plain values. The other ten go through
        // DoubleCheck.lazy, which calls the provider at most once per wrapper and caches the
        // result. Each dependency is therefore created on first use and then reused by that one
        // instance.
        return new NotificationApiImpl(
                messageBusProvider.get(),
                apiManagerProvider.get(),
                appConfigProvider.get(),
                DoubleCheck.lazy(instanceDataProvider),
                DoubleCheck.lazy(stateHolderProvider),
                DoubleCheck.lazy(actionExecutorProvider),
                DoubleCheck.lazy(eventCollectorProvider),
                DoubleCheck.lazy(preferencesProvider),
                DoubleCheck.lazy(gcmRegistrarProvider),
                DoubleCheck.lazy(eventRepositoryProvider),
                DoubleCheck.lazy(gcmHelperProvider),
                DoubleCheck.lazy(localStorageProvider),
                DoubleCheck.lazy(networkManagerProvider)
        );
    }
}
