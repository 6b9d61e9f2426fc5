/*
 * Supplies the uncaught exception handler by calling
 * module.provideThreadUncaughtExceptionHandler() on each get(). DaggerApiComponent asks the module
 * for this handler directly and gives it to the bus, whose dispatcher thread uses it for errors
 * that escape.
 */
package ru.pelraro.notify.core.api;

import dagger.internal.Factory;

/**
 * Factory for ApplicationModule.provideThreadUncaughtExceptionHandler(), in the shape of a generated Dagger factory.
 */
public final class ApplicationModule_ProvideThreadUncaughtExceptionHandlerFactory implements Factory<Thread.UncaughtExceptionHandler> {
    private final ApplicationModule module;

    private ApplicationModule_ProvideThreadUncaughtExceptionHandlerFactory(ApplicationModule module) {
        this.module = module;
    }

    public static ApplicationModule_ProvideThreadUncaughtExceptionHandlerFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvideThreadUncaughtExceptionHandlerFactory(module);
    }

    @Override
    public Thread.UncaughtExceptionHandler get() {
        // Whether every caller gets one shared handler depends only on the module.
        return module.provideThreadUncaughtExceptionHandler();
    }
}
