/*
 * Wires the notification library's object graph for one component instance. The constructor turns
 * the Builder's ApplicationModule and ApiComponent into providers, wraps most of them in
 * DoubleCheck so each yields one shared instance, and closes three dependency cycles through
 * DelegateFactory placeholders. getNotificationApi hands out the root NotificationApi. inject
 * fills a NotifyLogic from the same providers, some lazily and some fetched at once. An object
 * behind a DoubleCheck wrapper is built on that wrapper's first get(), not when the wrapper is
 * made, so the constructor's order only decides which provider objects each factory captures.
 */
package ru.pelraro.libnotify.api;

import android.database.sqlite.SQLiteOpenHelper;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.pelraro.libnotify.gcm.NotifyGcmHandler;
import ru.pelraro.libnotify.gcm.NotifyGcmHandlerFactory;
import ru.pelraro.libnotify.requests.RequestFactoryImpl;
import ru.pelraro.libnotify.requests.RequestFactoryImpl_Factory;
import ru.pelraro.libnotify.storage.CachedInstanceData;
import ru.pelraro.libnotify.storage.NotifyInstanceData;
import ru.pelraro.libnotify.storage.NotifyInstanceDataFactory;
import ru.pelraro.libnotify.storage.NotifyLogic;
import ru.pelraro.libnotify.storage.NotifyManager;
import ru.pelraro.libnotify.storage.NotifyManagerFactory;
import ru.pelraro.libnotify.storage.NotifyManagerMembersInjector;
import ru.pelraro.libnotify.storage.NotifySettings;
import ru.pelraro.libnotify.storage.NotifySettingsFactory;
import ru.pelraro.libnotify.storage.StorageDataFactory;
import ru.pelraro.libnotify.storage.events.CacheStorageFactory;
import ru.pelraro.libnotify.storage.events.EventDbHelperFactory;
import ru.pelraro.libnotify.storage.events.EventStorage2;
import ru.pelraro.libnotify.utils.NotificationChannelSettingsFactory;
import ru.pelraro.notify.core.accounts.SimCardReader;
import ru.pelraro.notify.core.api.AlarmManager;
import ru.pelraro.notify.core.api.ApiComponent;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.ApplicationModule_ProvideContextFactory;
import ru.pelraro.notify.core.api.ApplicationModule_ProvideNotifyPolicyConfigFactory;
import ru.pelraro.notify.core.api.ApplicationModule_ProvideSocketFactoryProviderFactory;
import ru.pelraro.notify.core.api.ApplicationModule_ProvideStartConfigFactory;
import ru.pelraro.notify.core.api.ApplicationModule_ProvideThreadUncaughtExceptionHandlerFactory;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.api.NetworkManagerImpl_Factory;
import ru.pelraro.notify.core.gcm.GcmRegistrar;
import ru.pelraro.notify.core.gcm.GcmRegistrarImpl_Factory;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.requests.ActionExecutorImpl_Factory;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManagerImpl_Factory;
import ru.pelraro.notify.core.ui.notifications.NotificationChannelSettings;
import ru.pelraro.notify.core.utils.SessionIdGenerator;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class NotificationComponentImpl implements NotificationComponent {
    /**
     * Singleton source for getNotificationApi; its factory captures almost every other provider,
     * so it is assigned last among the graph providers.
     */
    private Provider<NotificationApi> notificationApiSource;

    /**
     * Supplies this component itself to NotifyManagerFactory, so a NotifyManager can reach back
     * into the graph.
     */
    private Provider<NotificationComponent> componentProvider;
    private Provider<NotificationChannelSettings> notificationChannelProvider;
    private Provider<NotificationBarManager> notificationBarProvider;

    private NotificationBarManagerImpl_Factory notificationBarFactory;

    /**
     * Starts as a DelegateFactory and is later reassigned to the real DoubleCheck provider.
     * Consumers wired before the reassignment keep the DelegateFactory, which forwards to that
     * same provider, so both paths reach one instance.
     */
    private Provider<NotificationPreferences> pluginProvider;
    /**
     * Goes through the same placeholder-then-reassign sequence as pluginProvider.
     */
    private Provider<RequestFactoryImpl> requestsProvider;
    private Provider<EventStorage2> storageEntryProvider;
    private Provider<NotifyManager> storageKeyProvider;
    private Provider<NotifySettings> storageProvider;
    private Provider<NotifyInstanceData> storageSettingsProvider;
    private Provider<CachedInstanceData> storageProviderB;
    private Provider<GcmRegistrar> gcmRegistrarProvider;
    private Provider<NotifyResourceParams> alarmManagerProvider;
    private Provider<NotifyGcmHandler> gcmProvider;
    private Provider<NetworkManager> networkManagerProvider;
    private Provider<AppStateTracker> notificationApiProvider;
    /**
     * Kept for inject, which reads the bus and ApiManager straight from the component instead of
     * through the adapter providers.
     */
    private ApiComponent apiComponent;
    private LocationProviderSource locationProviderSource;
    private LockManagerProvider lockManagerProvider;
    private AlarmManagerProvider alarmProvider;
    private SimCardReaderProvider simCardReaderProvider;
    private MessageBusProvider messageBusProvider;
    private ApiManagerProvider apiManagerProvider;
    private SessionIdGeneratorProvider sessionIdGeneratorProvider;
    /**
     * Placeholder-then-reassign like pluginProvider. By the time inject runs it points at the
     * DoubleCheck provider.
     */
    private Provider<ActionExecutor> actionExecutorProvider;
    /**
     * Kept for inject, which obtains the context from it via proxyProvideContext rather than
     * through contextProvider.
     */
    private ApplicationModule applicationModule;
    private ApplicationModule_ProvideStartConfigFactory startConfigProvider;
    private ApplicationModule_ProvideContextFactory contextProvider;

    private GcmRegistrarImpl_Factory gcmRegistrarFactory;

    private ApplicationModule_ProvideThreadUncaughtExceptionHandlerFactory uncaughtExceptionHandlerProvider;

    /**
     * Each factory captures whatever provider objects the fields hold when it is created, so a
     * field read before its assignment would be passed as null. The statements therefore follow
     * dependency order. builder.apiComponent must be non-null, because every adapter calls methods
     * on it on its first get().
     */
    private NotificationComponentImpl(Builder builder) {
        messageBusProvider = new MessageBusProvider(builder.apiComponent);
        apiManagerProvider = new ApiManagerProvider(builder.apiComponent);
        startConfigProvider = ApplicationModule_ProvideStartConfigFactory.create(builder.applicationModule);
        contextProvider = ApplicationModule_ProvideContextFactory.create(builder.applicationModule);
        // Created early because NotifyInstanceData, GcmRegistrarImpl, ApiBindingsFactory,
        // NotifyApiFactory, ActionExecutorImpl and NotifyManagerFactory all take it.
        storageProvider = DoubleCheck.provider(NotifySettingsFactory.create(apiManagerProvider, contextProvider));
        storageSettingsProvider = DoubleCheck.provider(NotifyInstanceDataFactory.create(contextProvider, (Provider) storageProvider));
        sessionIdGeneratorProvider = new SessionIdGeneratorProvider(builder.apiComponent);
        notificationApiProvider = DoubleCheck.provider(AppStateTrackerFactory.create(apiManagerProvider, messageBusProvider, sessionIdGeneratorProvider));
        notifyPolicyConfigProvider = ApplicationModule_ProvideNotifyPolicyConfigFactory.create(builder.applicationModule);
        socketFactoryProvider = ApplicationModule_ProvideSocketFactoryProviderFactory.create(builder.applicationModule);
        networkManagerFactory = NetworkManagerImpl_Factory.create(contextProvider, messageBusProvider, notifyPolicyConfigProvider, socketFactoryProvider);
        // One NetworkManager is shared by RequestFactoryImpl, ActionExecutorImpl and
        // NotificationApi.
        networkManagerProvider = DoubleCheck.provider(networkManagerFactory);
        lockManagerProvider = new LockManagerProvider(builder.apiComponent);
        alarmManagerProvider = DoubleCheck.provider(NotifyResourceParamsFactory.create(contextProvider));
        locationProviderSource = new LocationProviderSource(builder.apiComponent);
        gcmRegistrarFactory = GcmRegistrarImpl_Factory.create(contextProvider, lockManagerProvider, apiManagerProvider, messageBusProvider, (Provider) alarmManagerProvider, (Provider) storageProvider);
        // Raw casts here and below let providers of concrete types be passed where factories
        // declare other provider types, so the compiler does not check these pairings.
        gcmRegistrarProvider = (Provider) DoubleCheck.provider(gcmRegistrarFactory);
        alarmProvider = new AlarmManagerProvider(builder.apiComponent);
        // cyclic dependencies are bound through delegate factories that get their real providers later
        actionExecutorProvider = new DelegateFactory<>();
        // The database helper must exist before CacheStorageFactory, which receives its
        // DoubleCheck-wrapped provider.
        storageFactory = EventDbHelperFactory.create(contextProvider);
        databaseHelperProvider = (Provider) DoubleCheck.provider(storageFactory);
        uncaughtExceptionHandlerProvider = ApplicationModule_ProvideThreadUncaughtExceptionHandlerFactory.create(builder.applicationModule);
        // A placeholder is needed because CacheStorageFactory and ApiBindingsFactory take
        // NotificationPreferences before NotifyApiFactory can be built, and NotifyApiFactory in
        // turn needs the EventManager provider. A DelegateFactory throws IllegalStateException if
        // get() runs before its delegate is set.
        pluginProvider = new DelegateFactory<>();
        storageEntryProvider = DoubleCheck.provider(CacheStorageFactory.create(contextProvider, databaseHelperProvider, uncaughtExceptionHandlerProvider, startConfigProvider, messageBusProvider, pluginProvider));
        requestsProvider = new DelegateFactory<>();
        // Gets all three placeholders. In the statement that follows, the cast reads the
        // DelegateFactory from the field before the assignment inside the argument runs, so the
        // placeholder receives the new DoubleCheck and the field then points at that DoubleCheck.
        apiProvider = DoubleCheck.provider(ApiBindingsFactory.create(messageBusProvider, apiManagerProvider, (Provider) notificationApiProvider, startConfigProvider, alarmProvider, actionExecutorProvider, (Provider) storageProvider, (Provider) storageEntryProvider, (Provider) pluginProvider, (Provider) requestsProvider, lockManagerProvider));
        ((DelegateFactory) pluginProvider).setDelegatedProvider(pluginProvider = DoubleCheck.provider(NotifyApiFactory.create(messageBusProvider, apiManagerProvider, (Provider) apiProvider, (Provider) storageSettingsProvider, alarmProvider, actionExecutorProvider, (Provider) requestsProvider, (Provider) storageProvider, gcmRegistrarProvider)));
        // Wraps NotifyInstanceData; RequestFactoryImpl and inject's content storage both read this
        // one instance.
        storageProviderB = DoubleCheck.provider(StorageDataFactory.create((Provider) storageSettingsProvider));
        simCardReaderProvider = new SimCardReaderProvider(builder.apiComponent);
        ((DelegateFactory) requestsProvider).setDelegatedProvider(requestsProvider = DoubleCheck.provider(RequestFactoryImpl_Factory.create(alarmManagerProvider, (Provider) storageSettingsProvider, locationProviderSource, gcmRegistrarProvider, (Provider) pluginProvider, (Provider) apiProvider, (Provider) storageProviderB, simCardReaderProvider, networkManagerProvider, startConfigProvider)));
        // By this point pluginProvider and requestsProvider already hold their real DoubleCheck
        // providers, so only actionExecutorProvider still needs its delegate, which is set in the
        // next statement.
        actionExecutorFactory = ActionExecutorImpl_Factory.create(apiManagerProvider, networkManagerProvider, (Provider) storageProvider, messageBusProvider, lockManagerProvider, (Provider) requestsProvider);
        ((DelegateFactory) actionExecutorProvider).setDelegatedProvider(actionExecutorProvider = DoubleCheck.provider(actionExecutorFactory));
        // Built after all three cycles are closed, so it captures the real providers rather than
        // placeholders.
        gcmProvider = DoubleCheck.provider(NotifyGcmHandlerFactory.create(messageBusProvider, alarmManagerProvider, (Provider) apiProvider, (Provider) storageSettingsProvider, (Provider) pluginProvider, actionExecutorProvider, (Provider) requestsProvider));
        // InstanceFactory returns this same component on every get().
        componentProvider = InstanceFactory.create(this);
        storageKeyProvider = DoubleCheck.provider(NotifyManagerFactory.create(messageBusProvider, (Provider) storageProvider, startConfigProvider, componentProvider, (Provider) apiProvider));
        // Needs gcmProvider and storageKeyProvider, so it must come after both.
        notificationApiSource = DoubleCheck.provider(NotificationApiFactory.create(messageBusProvider, apiManagerProvider, startConfigProvider, (Provider) storageSettingsProvider, (Provider) notificationApiProvider, actionExecutorProvider, (Provider) apiProvider, (Provider) pluginProvider, gcmRegistrarProvider, (Provider) storageEntryProvider, (Provider) gcmProvider, (Provider) storageKeyProvider, networkManagerProvider));

        // Read only by inject; the constructor works from builder.applicationModule directly.
        applicationModule = builder.applicationModule;

        // The channel settings and notification bar providers are used only by inject.
        notificationChannelProvider = (Provider) DoubleCheck.provider(NotificationChannelSettingsFactory.getInstance());
        notificationBarFactory = NotificationBarManagerImpl_Factory.create(contextProvider, messageBusProvider, apiManagerProvider, notificationChannelProvider);
        notificationBarProvider = DoubleCheck.provider(notificationBarFactory);
        // Assigned last, but nothing in the constructor reads the field; the adapters hold their
        // own reference to the same component.
        apiComponent = builder.apiComponent;
    }

    /**
     * Package-level entry that forwards to the private constructor; the byte argument is ignored.
     */
    NotificationComponentImpl(Builder builder, byte unused) {
        this(builder);
    }

    @Override
    public final NotificationApi getNotificationApi() {
        return notificationApiSource.get();
    }

    @Override
    public final void inject(NotifyLogic notifyLogic) {
        NotifyManagerMembersInjector.injectContext(
                notifyLogic,
                ApplicationModule_ProvideContextFactory.proxyProvideContext(
                    applicationModule
                )
        );
        NotifyManagerMembersInjector.injectNotifyApiClient(
                notifyLogic,
                DoubleCheck.lazy(pluginProvider)
        );
        NotifyManagerMembersInjector.injectNotificationBarManager(
                notifyLogic,
                DoubleCheck.lazy(notificationBarProvider)
        );
        NotifyManagerMembersInjector.injectNotifyApiFeature(
                notifyLogic,
                DoubleCheck.lazy((Provider) apiProvider)
        );
        NotifyManagerMembersInjector.injectContentStorage(
                notifyLogic,
                DoubleCheck.lazy((Provider) storageProviderB)
        );
        // Read fresh from the component on each inject; checkNotNull throws NullPointerException
        // with this message if the bus is null.
        NotifyManagerMembersInjector.injectMessageBus(
                notifyLogic,
                Preconditions.checkNotNull(apiComponent.getBus(),
                "Cannot return null from a non-@Nullable component method")
        );
        // By now the field holds the DoubleCheck provider, so every NotifyLogic gets the same
        // ActionExecutor.
        NotifyManagerMembersInjector.injectActionExecutor(
                notifyLogic, actionExecutorProvider.get()
        );
        NotifyManagerMembersInjector.injectRequestsApi(
                notifyLogic, requestsProvider.get()
        );
        NotifyManagerMembersInjector.injectApiManager(
                notifyLogic,
                Preconditions.checkNotNull(apiComponent.get(),
                        "Cannot return null from a non-@Nullable component method")
        );
        NotifyManagerMembersInjector.injectNotifyApiConfig(
                notifyLogic,
                notificationApiProvider.get()
        );
    }

    /**
     * Adapts ApiComponent.getBus to a Provider. get() calls the component every time without
     * caching, and checkNotNull throws NullPointerException with the message if the result is
     * null.
     */
    static final class MessageBusProvider implements Provider<MessageBus> {
        private final ApiComponent component;

        MessageBusProvider(ApiComponent component) {
            this.component = component;
        }

        @Override
        public MessageBus get() {
            return Preconditions.checkNotNull(component.getBus(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter pattern, backed by ApiComponent.get().
     */
    static final class ApiManagerProvider implements Provider<ApiManager> {
        private final ApiComponent component;

        ApiManagerProvider(ApiComponent component) {
            this.component = component;
        }

        @Override
        public ApiManager get() {
            return Preconditions.checkNotNull(component.get(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter pattern, backed by getSessionIdGenerator; consumed only by
     * AppStateTrackerFactory.
     */
    static final class SessionIdGeneratorProvider implements Provider<SessionIdGenerator> {
        private final ApiComponent component;

        SessionIdGeneratorProvider(ApiComponent component) {
            this.component = component;
        }

        @Override
        public SessionIdGenerator get() {
            return Preconditions.checkNotNull(component.getSessionIdGenerator(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter pattern, backed by getLock.
     */
    static final class LockManagerProvider implements Provider<LockManager> {
        private final ApiComponent component;

        LockManagerProvider(ApiComponent component) {
            this.component = component;
        }

        @Override
        public LockManager get() {
            return Preconditions.checkNotNull(component.getLock(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter pattern, backed by getLocation; consumed only by RequestFactoryImpl_Factory.
     */
    static final class LocationProviderSource implements Provider<LocationProvider> {
        private final ApiComponent component;

        LocationProviderSource(ApiComponent component) {
            this.component = component;
        }

        @Override
        public LocationProvider get() {
            return Preconditions.checkNotNull(component.getLocation(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter pattern, backed by getAlarmManager.
     */
    static final class AlarmManagerProvider implements Provider<AlarmManager> {
        private final ApiComponent component;

        AlarmManagerProvider(ApiComponent component) {
            this.component = component;
        }

        @Override
        public AlarmManager get() {
            return Preconditions.checkNotNull(component.getAlarmManager(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter pattern, backed by getSimCardReader; consumed only by
     * RequestFactoryImpl_Factory.
     */
    static final class SimCardReaderProvider implements Provider<SimCardReader> {
        private final ApiComponent component;

        SimCardReaderProvider(ApiComponent component) {
            this.component = component;
        }

        @Override
        public SimCardReader get() {
            return Preconditions.checkNotNull(component.getSimCardReader(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Carries the two inputs the constructor reads. Its fields are package-private and assigned
     * directly from within this package.
     */
    public static final class Builder {
        ApplicationModule applicationModule;
        ApiComponent apiComponent;

        private Builder() {
        }

        Builder(byte unused) {
            this();
        }
    }

    private ApplicationModule_ProvideNotifyPolicyConfigFactory notifyPolicyConfigProvider;
    private NetworkManagerImpl_Factory networkManagerFactory;
    private ApplicationModule_ProvideSocketFactoryProviderFactory socketFactoryProvider;
    private EventDbHelperFactory storageFactory;
    /**
     * Holds the single SQLiteOpenHelper from EventDbHelperFactory that CacheStorageFactory
     * receives.
     */
    private Provider<SQLiteOpenHelper> databaseHelperProvider;
    /**
     * Holds the single EventManager, shared by NotifyApiFactory, RequestFactoryImpl,
     * NotifyGcmHandler, NotifyManager, NotificationApi and inject.
     */
    private Provider<EventManager> apiProvider;
    private ActionExecutorImpl_Factory actionExecutorFactory;
}
