/*
 * Builds a new ActionExecutorImpl on every get() from five providers. create also takes a
 * network-manager provider but neither stores nor uses it, so the constructor and get() only see
 * the other five.
 */
package ru.pelraro.notify.core.requests;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Builds a new ActionExecutorImpl on every get(), in the shape of a generated Dagger factory.
 * The network manager is taken for the graph's shape; requests carry their own.
 */
public final class ActionExecutorImpl_Factory implements Factory<ActionExecutor> {
    /**
     * Each provider is asked again on every get(), so each built executor gets whatever instances
     * the providers return at that time.
     */
    private final Provider<ApiManager> apiManagerProvider;
    private final Provider<KeyValueStorage> storageProvider;
    private final Provider<MessageBus> busProvider;
    private final Provider<LockManager> lockProvider;
    private final Provider<ActionFactory> actionFactoryProvider;

    private ActionExecutorImpl_Factory(Provider<ApiManager> apiManagerProvider, Provider<KeyValueStorage> storageProvider,
                                       Provider<MessageBus> busProvider, Provider<LockManager> lockProvider,
                                       Provider<ActionFactory> actionFactoryProvider) {
        this.apiManagerProvider = apiManagerProvider;
        this.storageProvider = storageProvider;
        this.busProvider = busProvider;
        this.lockProvider = lockProvider;
        this.actionFactoryProvider = actionFactoryProvider;
    }

    /**
     * The only way to build the factory, since the constructor is private. Arguments go in the
     * order apiManager, network, storage, bus, lock, action factory.
     */
    public static ActionExecutorImpl_Factory create(Provider<ApiManager> apiManagerProvider,
                                                    Provider<NetworkManager> networkManagerProvider,
                                                    Provider<KeyValueStorage> storageProvider,
                                                    Provider<MessageBus> busProvider,
                                                    Provider<LockManager> lockProvider,
                                                    Provider<ActionFactory> actionFactoryProvider) {
        return new ActionExecutorImpl_Factory(apiManagerProvider, storageProvider, busProvider, lockProvider, actionFactoryProvider);
    }

    @Override
    public ActionExecutor get() {
        // Each call makes a separate executor with its own pool and pending map. Two of them would
        // not see each other's duplicates, and both save under the same storage key.
        return new ActionExecutorImpl(apiManagerProvider.get(), storageProvider.get(), busProvider.get(),
                lockProvider.get(), actionFactoryProvider.get());
    }
}
