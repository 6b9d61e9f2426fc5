/*
 * Dagger factory that builds a NotifySettingsController from nine providers. Each get call makes a
 * new controller: the message bus and API manager providers are called right away, while the other
 * seven are passed as DoubleCheck.lazy wrappers, so those objects are fetched only when the
 * controller first asks for them. Instances come only from create, because the constructor is
 * private.
 */
package ru.pelraro.libnotify.api;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.libnotify.requests.RequestFactory;
import ru.pelraro.notify.core.api.AlarmManager;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.gcm.GcmRegistrar;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class NotifyApiFactory implements Factory {
    /**
     * The factory keeps the providers themselves, not their values, and every get call reads from
     * them again. Whether two controllers share an object therefore depends on how each provider
     * is scoped.
     */
    private final Provider<MessageBus> messageBus;

    private final Provider<ApiManager> apiManager;

    private final Provider<ApiEventPlugin> apiProvider;

    private final Provider<InstanceData> instanceData;

    private final Provider<AlarmManager> alarmManager;

    private final Provider<ActionExecutor> actionExecutor;

    private final Provider<RequestFactory> requestProvider;

    private final Provider<KeyValueStorage> keyValueStorage;

    private final Provider<GcmRegistrar> gcmRegistrar;

    private NotifyApiFactory(final Provider<MessageBus> messageBus, final Provider<ApiManager> apiManager, final Provider<ApiEventPlugin> apiProvider, final Provider<InstanceData> instanceData, final Provider<AlarmManager> alarmManager, final Provider<ActionExecutor> actionExecutor, final Provider<RequestFactory> requestProvider, final Provider<KeyValueStorage> keyValueStorage, final Provider<GcmRegistrar> gcmRegistrar) {
        this.messageBus = messageBus;
        this.apiManager = apiManager;
        this.apiProvider = apiProvider;
        this.instanceData = instanceData;
        this.alarmManager = alarmManager;
        this.actionExecutor = actionExecutor;
        this.requestProvider = requestProvider;
        this.keyValueStorage = keyValueStorage;
        this.gcmRegistrar = gcmRegistrar;
    }

    @Override
    public final Object get() {
        // Argument order here must match the controller's constructor. DoubleCheck.lazy returns a
        // Lazy that calls its provider once, on the first get, and keeps the result; each call of
        // this method makes fresh Lazy wrappers.
        return new NotifySettingsController(messageBus.get(), apiManager.get(), DoubleCheck.lazy(apiProvider), DoubleCheck.lazy(instanceData), DoubleCheck.lazy(alarmManager), DoubleCheck.lazy(actionExecutor), DoubleCheck.lazy(requestProvider), DoubleCheck.lazy(keyValueStorage), DoubleCheck.lazy(gcmRegistrar));
    }

    /**
     * Passes the parameters on in the same order to the private constructor.
     */
    public static NotifyApiFactory create(final Provider<MessageBus> messageBus, final Provider<ApiManager> apiManager, final Provider<ApiEventPlugin> apiProvider, final Provider<InstanceData> instanceData, final Provider<AlarmManager> alarmManager, final Provider<ActionExecutor> actionExecutor, final Provider<RequestFactory> requestProvider, final Provider<KeyValueStorage> keyValueStorage, final Provider<GcmRegistrar> gcmRegistrar) {
        return new NotifyApiFactory(messageBus, apiManager, apiProvider, instanceData, alarmManager, actionExecutor, requestProvider, keyValueStorage, gcmRegistrar);
    }
}
