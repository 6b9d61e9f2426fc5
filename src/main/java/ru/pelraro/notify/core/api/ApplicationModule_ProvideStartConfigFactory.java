/*
 * Supplies the ApplicationStartConfig by calling module.provideStartConfig() on each get(). It
 * holds only the module, which create() passes in and which must not be null.
 */
package ru.pelraro.notify.core.api;

import dagger.internal.Factory;

/**
 * Factory for ApplicationModule.provideStartConfig(), in the shape of a generated Dagger factory.
 */
public final class ApplicationModule_ProvideStartConfigFactory implements Factory<ApplicationModule.ApplicationStartConfig> {
    private final ApplicationModule module;

    private ApplicationModule_ProvideStartConfigFactory(ApplicationModule module) {
        this.module = module;
    }

    public static ApplicationModule_ProvideStartConfigFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvideStartConfigFactory(module);
    }

    /**
     * No caching takes place here, so any sharing of the config is the module's doing.
     */
    @Override
    public ApplicationModule.ApplicationStartConfig get() {
        return module.provideStartConfig();
    }
}
