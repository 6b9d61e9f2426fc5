/*
 * Dagger factory that builds a new EventStorage2 on each get(), pulling the context, database
 * helper, uncaught-exception handler, start config and message bus from their providers at that
 * moment. The notification preferences go in as a lazy handle instead, so their provider is not
 * queried until the storage first uses them. Instances come only from create(), since the
 * constructor is private.
 */
package ru.pelraro.libnotify.storage.events;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class CacheStorageFactory implements Factory<EventStorage2> {
    /**
     * The providers are only held here; none is called before get() runs, so each storage gets
     * whatever the providers return at that time.
     */
    private final Provider<Context> contextProvider;
    private final Provider<SQLiteOpenHelper> dbHelperProvider;
    private final Provider<Thread.UncaughtExceptionHandler> exceptionHandlerProvider;
    private final Provider<ApplicationModule.ApplicationStartConfig> configProvider;
    private final Provider<MessageBus> busProvider;
    private final Provider<NotificationPreferences> notifyApiProvider;

    private CacheStorageFactory(Provider<Context> contextProvider,
                                Provider<SQLiteOpenHelper> dbHelperProvider,
                                Provider<Thread.UncaughtExceptionHandler> exceptionHandlerProvider,
                                Provider<ApplicationModule.ApplicationStartConfig> configProvider,
                                Provider<MessageBus> busProvider,
                                Provider<NotificationPreferences> notifyApiProvider) {
        this.contextProvider = contextProvider;
        this.dbHelperProvider = dbHelperProvider;
        this.exceptionHandlerProvider = exceptionHandlerProvider;
        this.configProvider = configProvider;
        this.busProvider = busProvider;
        this.notifyApiProvider = notifyApiProvider;
    }

    /**
     * The only way to build the factory, because the constructor is private; no provider is called
     * here.
     */
    public static CacheStorageFactory create(Provider<Context> contextProvider,
                                             Provider<SQLiteOpenHelper> dbHelperProvider,
                                             Provider<Thread.UncaughtExceptionHandler> exceptionHandlerProvider,
                                             Provider<ApplicationModule.ApplicationStartConfig> configProvider,
                                             Provider<MessageBus> busProvider,
                                             Provider<NotificationPreferences> notifyApiProvider) {
        return new CacheStorageFactory(contextProvider, dbHelperProvider, exceptionHandlerProvider, configProvider, busProvider, notifyApiProvider);
    }

    @Override
    public final EventStorage2 get() {
        // Five dependencies are resolved on every call. The preferences are wrapped by
        // DoubleCheck.lazy, which queries the provider at most once, on the first get of the Lazy,
        // and reuses that value afterwards.
        return new EventStorage2(contextProvider.get(),
                dbHelperProvider.get(),
                exceptionHandlerProvider.get(),
                configProvider.get(),
                busProvider.get(),
                DoubleCheck.lazy(notifyApiProvider));
    }
}
