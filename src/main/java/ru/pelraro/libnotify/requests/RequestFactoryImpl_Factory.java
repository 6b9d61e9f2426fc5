/*
 * Dagger factory that builds a RequestFactoryImpl from ten providers. The NotifyResourceParams and
 * start config providers are read directly on each get call. The other eight are wrapped in
 * DoubleCheck.lazy, so each of those dependencies is fetched on first use by the created factory
 * and then reused. Instances come only from the static create method, since the constructor is
 * private. Each get call builds a new RequestFactoryImpl with new lazy wrappers, so cached values
 * are not shared between the factories it returns.
 */
package ru.pelraro.libnotify.requests;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.libnotify.api.NotifyResourceParams;
import ru.pelraro.libnotify.storage.ContentStorage;
import ru.pelraro.notify.core.accounts.SimCardReader;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.gcm.GcmRegistrar;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.storage.LocationProvider;

public final class RequestFactoryImpl_Factory implements Factory<RequestFactoryImpl> {
    /**
     * Providers are held unresolved; nothing is fetched until get runs.
     */
    private final Provider<NotifyResourceParams> apiProvider;
    private final Provider<InstanceData> instanceDataProvider;
    private final Provider<LocationProvider> locationProviderProvider;
    private final Provider<GcmRegistrar> gcmRegistrarProvider;
    private final Provider<NotificationPreferences> notifyApiProvider;
    private final Provider<ApiEventPlugin> eventsApiProvider;
    private final Provider<ContentStorage> contentStorageProvider;
    private final Provider<SimCardReader> simCardReaderProvider;
    private final Provider<NetworkManager> networkManagerProvider;
    private final Provider<ApplicationModule.ApplicationStartConfig> startConfigProvider;

    /**
     * The parameter named locationStorageProvider fills the locationProviderProvider field.
     */
    private RequestFactoryImpl_Factory(Provider<NotifyResourceParams> apiProvider,
                                       Provider<InstanceData> instanceDataProvider,
                                       Provider<LocationProvider> locationStorageProvider,
                                       Provider<GcmRegistrar> gcmRegistrarProvider,
                                       Provider<NotificationPreferences> notificationPreferencesProvider,
                                       Provider<ApiEventPlugin> apiEventPluginProvider,
                                       Provider<ContentStorage> contentStorageProvider,
                                       Provider<SimCardReader> simCardReaderProvider,
                                       Provider<NetworkManager> networkManagerProvider,
                                       Provider<ApplicationModule.ApplicationStartConfig> startConfigProvider) {
        this.apiProvider = apiProvider;
        this.instanceDataProvider = instanceDataProvider;
        this.locationProviderProvider = locationStorageProvider;
        this.gcmRegistrarProvider = gcmRegistrarProvider;
        this.notifyApiProvider = notificationPreferencesProvider;
        this.eventsApiProvider = apiEventPluginProvider;
        this.contentStorageProvider = contentStorageProvider;
        this.simCardReaderProvider = simCardReaderProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.startConfigProvider = startConfigProvider;
    }

    @Override
    public RequestFactoryImpl get() {
        // Arguments follow the RequestFactoryImpl constructor's parameter order; DoubleCheck.lazy
        // defers each wrapped provider until RequestFactoryImpl calls get on the handle, and then
        // caches the first value for that handle.
        return new RequestFactoryImpl(apiProvider.get(),
                DoubleCheck.lazy(instanceDataProvider),
                DoubleCheck.lazy(locationProviderProvider),
                DoubleCheck.lazy(gcmRegistrarProvider),
                DoubleCheck.lazy(notifyApiProvider),
                DoubleCheck.lazy(eventsApiProvider),
                DoubleCheck.lazy(contentStorageProvider),
                DoubleCheck.lazy(simCardReaderProvider),
                DoubleCheck.lazy(networkManagerProvider),
                startConfigProvider.get());
    }

    /**
     * Takes the providers in the same order as the constructor and only stores them, so calling
     * create triggers no dependency lookups.
     */
    public static RequestFactoryImpl_Factory create(Provider<NotifyResourceParams> apiProvider,
                                                    Provider<InstanceData> instanceDataProvider,
                                                    Provider<LocationProvider> locationStorageProvider,
                                                    Provider<GcmRegistrar> gcmRegistrarProvider,
                                                    Provider<NotificationPreferences> notificationPreferencesProvider,
                                                    Provider<ApiEventPlugin> apiEventPluginProvider,
                                                    Provider<ContentStorage> contentStorageProvider,
                                                    Provider<SimCardReader> simCardReaderProvider,
                                                    Provider<NetworkManager> networkManagerProvider,
                                                    Provider<ApplicationModule.ApplicationStartConfig> startConfigProvider) {
        return new RequestFactoryImpl_Factory(apiProvider, instanceDataProvider,
                locationStorageProvider, gcmRegistrarProvider, notificationPreferencesProvider,
                apiEventPluginProvider, contentStorageProvider, simCardReaderProvider,
                networkManagerProvider, startConfigProvider);
    }
}
