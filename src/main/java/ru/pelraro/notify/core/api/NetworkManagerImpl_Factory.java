/*
 * Builds a NetworkManagerImpl from four providers and asks each provider anew on every get(). The
 * factory keeps no instance, so each get() returns a new manager, and a caller that wants one
 * shared manager must keep it itself. The ApplicationModule factories in this package are Dagger
 * Factory objects, and therefore Providers, so they can be passed in for the context, the policy
 * and the socket factory provider.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.notify.core.utils.SocketFactoryProvider;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Builds a new NetworkManagerImpl on every get(), in the shape of a generated Dagger factory.
 */
public final class NetworkManagerImpl_Factory implements Factory<NetworkManager> {
    private final Provider<Context> contextProvider;
    private final Provider<MessageBus> busProvider;
    private final Provider<ApplicationModule.NetworkPolicyConfig> policyProvider;
    private final Provider<SocketFactoryProvider> socketFactoryProvider;

    private NetworkManagerImpl_Factory(Provider<Context> contextProvider, Provider<MessageBus> busProvider,
                                       Provider<ApplicationModule.NetworkPolicyConfig> policyProvider,
                                       Provider<SocketFactoryProvider> socketFactoryProvider) {
        this.contextProvider = contextProvider;
        this.busProvider = busProvider;
        this.policyProvider = policyProvider;
        this.socketFactoryProvider = socketFactoryProvider;
    }

    /**
     * create() is the only way in, because the constructor is private. Every provider must be
     * non-null, since get() calls them all.
     */
    public static NetworkManagerImpl_Factory create(Provider<Context> contextProvider, Provider<MessageBus> busProvider,
                                                    Provider<ApplicationModule.NetworkPolicyConfig> policyProvider,
                                                    Provider<SocketFactoryProvider> socketFactoryProvider) {
        return new NetworkManagerImpl_Factory(contextProvider, busProvider, policyProvider, socketFactoryProvider);
    }

    @Override
    public NetworkManager get() {
        // The providers are asked in parameter order each time. If a provider builds new objects,
        // each manager gets its own copy, for example its own policy config.
        return new NetworkManagerImpl(contextProvider.get(), busProvider.get(), policyProvider.get(), socketFactoryProvider.get());
    }
}
