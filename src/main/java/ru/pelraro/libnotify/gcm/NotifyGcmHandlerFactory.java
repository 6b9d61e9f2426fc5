/*
 * Builds NotifyGcmHandler instances for dependency injection from seven providers that create
 * captures once. Each get call makes a new handler. The bus, server settings and event plugin are
 * fetched from their providers right away. The other four are wrapped with DoubleCheck.lazy, so
 * each one is fetched on first use and then reused by that handler.
 */
package ru.pelraro.libnotify.gcm;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.libnotify.api.NotifyResourceParams;
import ru.pelraro.libnotify.requests.RequestFactory;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class NotifyGcmHandlerFactory implements Factory {
    private final Provider<MessageBus> messageBusProvider;
    private final Provider<NotifyResourceParams> serverSettingsProvider;
    private final Provider<ApiEventPlugin> statusLoggerProvider;
    private final Provider<InstanceData> instanceDataProvider;
    private final Provider<NotificationPreferences> expirationCheckerProvider;
    private final Provider<ActionExecutor> executorProvider;
    private final Provider<RequestFactory> requestFactoryProvider;

    /**
     * The constructor is private, so instances come only from create.
     */
    private NotifyGcmHandlerFactory(final Provider<MessageBus> messageBusProvider,
                                    final Provider<NotifyResourceParams> serverSettingsProvider,
                                    final Provider<ApiEventPlugin> statusLoggerProvider,
                                    final Provider<InstanceData> instanceDataProvider,
                                    final Provider<NotificationPreferences> expirationCheckerProvider,
                                    final Provider<ActionExecutor> executorProvider,
                                    final Provider<RequestFactory> requestFactoryProvider) {
        this.messageBusProvider = messageBusProvider;
        this.serverSettingsProvider = serverSettingsProvider;
        this.statusLoggerProvider = statusLoggerProvider;
        this.instanceDataProvider = instanceDataProvider;
        this.expirationCheckerProvider = expirationCheckerProvider;
        this.executorProvider = executorProvider;
        this.requestFactoryProvider = requestFactoryProvider;
    }

    /**
     * Stores the providers without calling any of them; nothing is resolved until get is called.
     */
    public static NotifyGcmHandlerFactory create(final Provider<MessageBus> messageBusProvider,
                                                 final Provider<NotifyResourceParams> serverSettingsProvider,
                                                 final Provider<ApiEventPlugin> statusLoggerProvider,
                                                 final Provider<InstanceData> instanceDataProvider,
                                                 final Provider<NotificationPreferences> expirationCheckerProvider,
                                                 final Provider<ActionExecutor> executorProvider,
                                                 final Provider<RequestFactory> requestFactoryProvider) {
        return new NotifyGcmHandlerFactory(messageBusProvider, serverSettingsProvider, statusLoggerProvider,
                instanceDataProvider, expirationCheckerProvider, executorProvider, requestFactoryProvider);
    }

    /**
     * The factory implements the raw Factory type, so this returns Object. Every call yields a
     * fresh handler with its own empty set of processed ids, so duplicate detection covers only
     * pushes seen by that same instance. Four Lazy wrappers are also created anew per call, which
     * means the four lazily fetched dependencies are resolved separately for each handler.
     */
    @Override
    public Object get() {
        return new NotifyGcmHandler(this.messageBusProvider.get(), this.serverSettingsProvider.get(),
                this.statusLoggerProvider.get(),
                DoubleCheck.lazy(this.instanceDataProvider), DoubleCheck.lazy(this.expirationCheckerProvider),
                DoubleCheck.lazy(this.executorProvider), DoubleCheck.lazy(this.requestFactoryProvider));
    }
}
