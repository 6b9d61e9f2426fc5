/*
 * Dagger members injector for NotifyLogic, holding one provider per dependency. Four dependencies,
 * the notification preferences, notification bar manager, event plugin and content storage, are
 * stored as DoubleCheck lazies, so NotifyLogic builds each only on first use and then reuses it;
 * the other six are resolved when members are injected. Provider names map to fields as follows:
 * notifyApiClientProvider fills featureConfig, notifyApiFeatureProvider fills eventTrackerLazy,
 * contentStorageProvider fills contentLoader, requestsApiProvider fills contentRequests and
 * notifyApiConfigProvider fills appStateProvider.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.AppStateTrackerApi;
import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.libnotify.requests.RequestFactory;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Fills the fields of NotifyLogic after it is built. The static inject methods set one field each,
 * while injectMembers sets all of them at once from the providers the injector is built with.
 */
public final class NotifyManagerMembersInjector implements MembersInjector {

    /**
     * Each provider feeds exactly one NotifyLogic field in injectMembers.
     */
    private Provider<Context> contextProvider;

    private Provider<NotificationPreferences> notifyApiClientProvider;

    private Provider<NotificationBarManager> notificationBarManagerProvider;

    private Provider<ApiEventPlugin> notifyApiFeatureProvider;

    private Provider<ContentStorage> contentStorageProvider;

    private Provider<MessageBus> messageBusProvider;

    private Provider<ActionExecutor> actionExecutorProvider;

    private Provider<RequestFactory> requestsApiProvider;

    private Provider<ApiManager> apiManagerProvider;

    private Provider<AppStateTrackerApi> notifyApiConfigProvider;

    /**
     * Only stores the providers; nothing is resolved until injectMembers runs.
     */
    public NotifyManagerMembersInjector(
            Provider<Context> contextProvider,
            Provider<NotificationPreferences> notifyApiClientProvider,
            Provider<NotificationBarManager> notificationBarManagerProvider,
            Provider<ApiEventPlugin> notifyApiFeatureProvider,
            Provider<ContentStorage> contentStorageProvider,
            Provider<MessageBus> messageBusProvider,
            Provider<ActionExecutor> actionExecutorProvider,
            Provider<RequestFactory> requestsApiProvider,
            Provider<ApiManager> apiManagerProvider,
            Provider<AppStateTrackerApi> notifyApiConfigProvider) {
        this.contextProvider = contextProvider;
        this.notifyApiClientProvider = notifyApiClientProvider;
        this.notificationBarManagerProvider = notificationBarManagerProvider;
        this.notifyApiFeatureProvider = notifyApiFeatureProvider;
        this.contentStorageProvider = contentStorageProvider;
        this.messageBusProvider = messageBusProvider;
        this.actionExecutorProvider = actionExecutorProvider;
        this.requestsApiProvider = requestsApiProvider;
        this.apiManagerProvider = apiManagerProvider;
        this.notifyApiConfigProvider = notifyApiConfigProvider;
    }

    /**
     * The static setters let a caller set one field without building the whole injector; each
     * overwrites the field with no null check.
     */
    public static void injectContext(NotifyLogic instance, Context context) {
        instance.context = context;
    }

    /**
     * Takes an already built Lazy, so the caller decides whether its value is cached, unlike
     * injectMembers, which always wraps with DoubleCheck.
     */
    public static void injectNotifyApiClient(NotifyLogic instance, Lazy<NotificationPreferences> featureConfig) {
        instance.featureConfig = featureConfig;
    }

    /**
     * Takes a resolved instance, not a provider, and stores it in appStateProvider.
     */
    public static void injectNotifyApiConfig(NotifyLogic instance, AppStateTrackerApi appStateProvider) {
        instance.appStateProvider = appStateProvider;
    }

    public static void injectRequestsApi(NotifyLogic instance, RequestFactory contentRequests) {
        instance.contentRequests = contentRequests;
    }

    public static void injectApiManager(NotifyLogic instance, ApiManager apiManager) {
        instance.apiManager = apiManager;
    }

    public static void injectActionExecutor(NotifyLogic instance, ActionExecutor actionExecutor) {
        instance.actionExecutor = actionExecutor;
    }

    public static void injectMessageBus(NotifyLogic instance, MessageBus messageBus) {
        instance.messageBus = messageBus;
    }

    public static void injectNotificationBarManager(NotifyLogic instance, Lazy<NotificationBarManager> notificationBarManager) {
        instance.notificationBarManager = notificationBarManager;
    }

    public static void injectNotifyApiFeature(NotifyLogic instance, Lazy<ApiEventPlugin> eventTrackerLazy) {
        instance.eventTrackerLazy = eventTrackerLazy;
    }

    public static void injectContentStorage(NotifyLogic instance, Lazy<ContentStorage> contentLoader) {
        instance.contentLoader = contentLoader;
    }

    @Override
    public final void injectMembers(Object instance) {
        // Anything other than a NotifyLogic makes this cast throw ClassCastException before any
        // field is set.
        NotifyLogic instance1 = (NotifyLogic) instance;
        instance1.context = contextProvider.get();
        // DoubleCheck.lazy defers the provider's get until the first Lazy.get and then caches that
        // result, so these four dependencies cost nothing until NotifyLogic uses them; each
        // injectMembers call creates fresh Lazy wrappers.
        instance1.featureConfig = DoubleCheck.lazy(notifyApiClientProvider);
        instance1.notificationBarManager = DoubleCheck.lazy(notificationBarManagerProvider);
        instance1.eventTrackerLazy = DoubleCheck.lazy(notifyApiFeatureProvider);
        instance1.contentLoader = DoubleCheck.lazy(contentStorageProvider);
        // These five, with the context above, are resolved immediately, so a failing provider
        // surfaces during injection rather than at first use.
        instance1.messageBus = messageBusProvider.get();
        instance1.actionExecutor = actionExecutorProvider.get();
        instance1.contentRequests = requestsApiProvider.get();
        instance1.apiManager = apiManagerProvider.get();
        instance1.appStateProvider = notifyApiConfigProvider.get();
    }
}
