/*
 * Supplies the NetworkPolicyConfig by calling module.provideNotifyPolicyConfig() on every get().
 * The factory caches nothing, so whether callers share one config is decided by the module.
 */
package ru.pelraro.notify.core.api;

import dagger.internal.Factory;

/**
 * Factory for ApplicationModule.provideNotifyPolicyConfig(), in the shape of a generated Dagger factory.
 */
public final class ApplicationModule_ProvideNotifyPolicyConfigFactory implements Factory<ApplicationModule.NetworkPolicyConfig> {
    private final ApplicationModule module;

    private ApplicationModule_ProvideNotifyPolicyConfigFactory(ApplicationModule module) {
        this.module = module;
    }

    /**
     * The constructor is private, so create() is the only way to build one. The module must not be
     * null, or get() fails when it calls through it.
     */
    public static ApplicationModule_ProvideNotifyPolicyConfigFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvideNotifyPolicyConfigFactory(module);
    }

    @Override
    public ApplicationModule.NetworkPolicyConfig get() {
        return module.provideNotifyPolicyConfig();
    }
}
