/*
 * Hands the Context held by an ApplicationModule to whoever asks for it. Both get() and
 * proxyProvideContext go straight to module.provideContext(), so the factory keeps no Context of
 * its own.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Factory for ApplicationModule.provideContext(), in the shape of a generated Dagger factory.
 */
public final class ApplicationModule_ProvideContextFactory implements Factory<Context> {
    private final ApplicationModule module;

    private ApplicationModule_ProvideContextFactory(ApplicationModule module) {
        this.module = module;
    }

    public static ApplicationModule_ProvideContextFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvideContextFactory(module);
    }

    /**
     * A static route for callers that hold a module but no factory. It calls the same module
     * method as get().
     */
    public static Context proxyProvideContext(ApplicationModule module) {
        return module.provideContext();
    }

    @Override
    public Context get() {
        return module.provideContext();
    }
}
