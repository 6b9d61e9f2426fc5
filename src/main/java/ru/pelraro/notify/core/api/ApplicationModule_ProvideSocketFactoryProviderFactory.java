/*
 * Supplies the SocketFactoryProvider by calling module.provideSocketFactoryProvider() on each
 * get(). A Dagger Factory is also a javax.inject Provider, so this object can be passed as the
 * socket factory provider to NetworkManagerImpl_Factory.create.
 */
package ru.pelraro.notify.core.api;

import ru.pelraro.notify.core.utils.SocketFactoryProvider;

import dagger.internal.Factory;

/**
 * Factory for ApplicationModule.provideSocketFactoryProvider(), in the shape of a generated Dagger factory.
 */
public final class ApplicationModule_ProvideSocketFactoryProviderFactory implements Factory<SocketFactoryProvider> {
    private final ApplicationModule module;

    private ApplicationModule_ProvideSocketFactoryProviderFactory(ApplicationModule module) {
        this.module = module;
    }

    public static ApplicationModule_ProvideSocketFactoryProviderFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvideSocketFactoryProviderFactory(module);
    }

    /**
     * Nothing is cached here, so each call returns whatever the module returns at that moment.
     */
    @Override
    public SocketFactoryProvider get() {
        return module.provideSocketFactoryProvider();
    }
}
