/*
 * Implements the public notification API by turning each call into a message on the library's bus.
 * It handles those messages later in handleMessage, where the work is passed to the event
 * collector, the preferences or the push registrar. Public methods check their input on the
 * caller's thread. They then either queue a message through the ApiManager's dispatcher or, in the
 * synchronous modes of setUserId and allowDeviceIdTracking, block until the dispatcher has run it.
 * The object registers itself as an API group in its constructor, and initialize subscribes it to
 * the ten message types it handles. Collaborators other than the bus, manager and start config are
 * held as Lazy values, and the same holders are offered to the manager through getPlugins.
 */
package ru.pelraro.libnotify.api;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import ru.pelraro.libnotify.gcm.GcmApiPlugin;
import ru.pelraro.libnotify.storage.NotifyApiPlugin;
import ru.pelraro.libnotify.storage.events.Event;
import ru.pelraro.libnotify.storage.events.EventStorage;
import ru.pelraro.libnotify.storage.events.PageLoadListener;
import ru.pelraro.notify.core.api.ApiGroup;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.api.ApiPlugin;
import ru.pelraro.notify.core.api.ApplicationModule.ApplicationStartConfig;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.api.PluginListBuilder;
import ru.pelraro.notify.core.gcm.GcmRegistrar;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.utils.DebugUtils;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageBusUtils.TraceType;
import ru.pelraro.notify.core.utils.components.MessageHandler;

/**
 * Serves at once as the public API, as a plugin group for ApiManager and as the handler for its
 * own bus messages.
 */
final class NotificationApiImpl implements NotificationApi, ApiGroup, MessageHandler {
    /**
     * Log tag, also passed to MessageBusUtils.getType when tracing incoming messages.
     */
    private static final String TAG = "NotificationApi";

    @NonNull
    private final ApiManager apiManager;
    @NonNull
    private final MessageBus messageBus;
    @NonNull
    private final ApplicationStartConfig appConfig;
    /**
     * Each Lazy here resolves its dependency on the first get call and returns the same object
     * afterwards, so handleMessage and the plugin list share one instance per dependency.
     */
    @NonNull
    private final Lazy<EventStorage> lazyEventRepository;
    @NonNull
    private final Lazy<NotifyApiPlugin> lazyLocalStorage;
    @NonNull
    private final Lazy<ApiEventPlugin> lazyEventCollector;
    @NonNull
    private final Lazy<NetworkManager> lazyNetworkManager;
    @NonNull
    private final Lazy<ActionExecutor> lazyActionExecutor;
    @NonNull
    private final Lazy<GcmRegistrar> lazyGcmRegistrar;
    @NonNull
    private final Lazy<GcmApiPlugin> lazyGcmHelper;
    @NonNull
    private final Lazy<InstanceData> lazyInstanceData;
    @NonNull
    private final Lazy<AppStateTrackerApi> lazyStateHolder;
    @NonNull
    private final Lazy<NotificationPreferences> lazyPreferences;

    @Inject
    NotificationApiImpl(@NonNull final MessageBus messageBus,
                        @NonNull final ApiManager apiManager,
                        @NonNull final ApplicationStartConfig appConfig,
                        @NonNull final Lazy<InstanceData> lazyInstanceData,
                        @NonNull final Lazy<AppStateTrackerApi> lazyStateHolder,
                        @NonNull final Lazy<ActionExecutor> lazyActionExecutor,
                        @NonNull final Lazy<ApiEventPlugin> lazyEventCollector,
                        @NonNull final Lazy<NotificationPreferences> lazyPreferences,
                        @NonNull final Lazy<GcmRegistrar> lazyGcmRegistrar,
                        @NonNull final Lazy<EventStorage> lazyEventRepository,
                        @NonNull final Lazy<GcmApiPlugin> lazyGcmHelper,
                        @NonNull final Lazy<NotifyApiPlugin> lazyLocalStorage,
                        @NonNull final Lazy<NetworkManager> lazyNetworkManager) {
        this.appConfig = appConfig;
        this.lazyInstanceData = lazyInstanceData;
        this.lazyStateHolder = lazyStateHolder;
        this.lazyLocalStorage = lazyLocalStorage;

        this.messageBus = messageBus;
        this.apiManager = apiManager;
        this.lazyActionExecutor = lazyActionExecutor;
        this.lazyEventCollector = lazyEventCollector;
        this.lazyPreferences = lazyPreferences;
        this.lazyGcmRegistrar = lazyGcmRegistrar;
        this.lazyEventRepository = lazyEventRepository;
        this.lazyGcmHelper = lazyGcmHelper;
        this.lazyNetworkManager = lazyNetworkManager;

        // Comes last in the constructor, after every final field is assigned, so the manager never
        // receives this object with a field still unset.
        apiManager.addApiGroup(this);
    }

    @Override
    public final void initialize() {
        // Lists exactly the ten types that have a case in handleMessage. A case added there
        // without its type being listed here stays unsubscribed.
        messageBus.register(Arrays.asList(
                BusMessageType.NOTIFY_API_COLLECT_EVENT,
                BusMessageType.NOTIFY_API_COLLECT_EVENT_BATCH,
                BusMessageType.NOTIFY_API_SET_PROPERTY,
                BusMessageType.NOTIFY_API_SET_PROPERTY_BATCH,
                BusMessageType.NOTIFY_API_SET_USER_ID,
                BusMessageType.NOTIFY_API_ALLOW_DEVICE_ID_TRACKING,
                BusMessageType.NOTIFY_API_REQUEST_PUSH_TOKEN,
                BusMessageType.NOTIFY_API_QUERY_PERMANENT_EVENTS,
                BusMessageType.API_INTERNAL_UNHANDLED_EXCEPTION,
                BusMessageType.API_INTERNAL_SILENT_EXCEPTION
        ), this);
    }

    /**
     * Shared by the collectEventParams, collectEventObjects, setPropertyParams and
     * setPropertyObjects methods. The key is a prefix joined directly to each map key with no
     * separator, and the message shape depends on the map size. For example, key "screen_" with
     * {"a":"1"} sends one single message for "screen_a" with value "1", while {"a":"1","b":"2"}
     * sends one batch holding "screen_a" and "screen_b". isProperty picks the property or the
     * event message types.
     */
    @SuppressWarnings("unchecked")
    private <T> void sendPropertyMessages(@NonNull final String mKey,
                                          @Nullable final Map<String, T> mParams,
                                          final boolean isProperty,
                                          final boolean isUrgent) {
        if (TextUtils.isEmpty(mKey)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        // A null or empty map still records the bare key with a null value. This differs from
        // collectEventBatch and setPropertyBatch, which drop an empty map and send nothing.
        if (mParams == null || mParams.isEmpty()) {
            apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                    isProperty
                            ? BusMessageType.NOTIFY_API_SET_PROPERTY
                            : BusMessageType.NOTIFY_API_COLLECT_EVENT,
                    new Object[]{mKey, null, isUrgent}));
            return;
        }
        // One entry is sent as a single message rather than a one-element batch, so handleMessage
        // takes the trackEvent path instead of reportParams.
        if (mParams.size() == 1) {
            final Map.Entry<String, T> entry = mParams.entrySet().iterator().next();
            apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                    isProperty
                            ? BusMessageType.NOTIFY_API_SET_PROPERTY
                            : BusMessageType.NOTIFY_API_COLLECT_EVENT,
                    new Object[]{mKey + entry.getKey(), entry.getValue(), isUrgent}));
            return;
        }
        // Prefixed keys go into a fresh HashMap. Distinct source keys stay distinct after the same
        // prefix is added, so no entry is lost. A null source key becomes the text null after the
        // prefix, because Java string concatenation turns null into "null".
        final Map<String, T> propertyParams = new HashMap<>();
        for (final Map.Entry<String, T> entry : mParams.entrySet()) {
            propertyParams.put(mKey + entry.getKey(), entry.getValue());
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                isProperty
                        ? BusMessageType.NOTIFY_API_SET_PROPERTY_BATCH
                        : BusMessageType.NOTIFY_API_COLLECT_EVENT_BATCH,
                new Object[]{propertyParams, isUrgent}));
    }

    @Override
    public void collectEvent(@NonNull final String key, final boolean mandatory) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                BusMessageType.NOTIFY_API_COLLECT_EVENT,
                new Object[]{key, null, mandatory}));
    }

    @Override
    public void collectEvent(@NonNull final String key, final Object value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                BusMessageType.NOTIFY_API_COLLECT_EVENT,
                new Object[]{key, value, false}));
    }

    @Override
    public void collectEvent(@NonNull final String key, final Object value, final boolean mandatory) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                BusMessageType.NOTIFY_API_COLLECT_EVENT,
                new Object[]{key, value, mandatory}));
    }

    @Override
    public void collectEvent(@NonNull final String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                BusMessageType.NOTIFY_API_COLLECT_EVENT,
                new Object[]{key, null, false}));
    }

    @Override
    public void collectEvent(@NonNull final String key, @Nullable final Bundle mParams) {
        collectEvent(key, mParams, false);
    }

    @Override
    public void collectEvent(@NonNull final String key, @Nullable final Bundle mParams, final boolean mandatory) {
        if (mParams == null || mParams.isEmpty()) {
            apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                    BusMessageType.NOTIFY_API_COLLECT_EVENT,
                    new Object[]{key, null, mandatory}));
            return;
        }
        if (mParams.size() == 1) {
            final String entryKey = mParams.keySet().iterator().next();
            final Object entryValue = mParams.get(entryKey);
            apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                    BusMessageType.NOTIFY_API_COLLECT_EVENT,
                    new Object[]{key + entryKey, entryValue, mandatory}));
            return;
        }
        final Map<String, Object> mEvents = new HashMap<>();
        // Values are read with Bundle.get, so whatever type was stored under each key is passed on
        // as an Object.
        for (final String entryKey : mParams.keySet()) {
            final Object entryValue = mParams.get(entryKey);
            mEvents.put(key + entryKey, entryValue);
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                BusMessageType.NOTIFY_API_COLLECT_EVENT_BATCH,
                new Object[]{mEvents, mandatory}));
    }

    @Override
    public void collectEventParams(@NonNull final String key, @Nullable final Map<String, String> params, final boolean mandatory) {
        sendPropertyMessages(key, params, false, mandatory);
    }

    @Override
    public void collectEventParams(@NonNull final String key, @Nullable final Map<String, String> params) {
        sendPropertyMessages(key, params, false, false);
    }

    @Override
    public void collectEventObjects(@NonNull final String key, @Nullable final Map<String, Object> params) {
        sendPropertyMessages(key, params, false, false);
    }

    @Override
    public void collectEventObjects(@NonNull final String key, @Nullable final Map<String, Object> params, final boolean mandatory) {
        sendPropertyMessages(key, params, false, mandatory);
    }

    @Override
    public void collectEventBatch(@Nullable final Map<String, Object> mEvents) {
        collectEventBatch(mEvents, false);
    }

    @Override
    public void collectEventBatch(@Nullable final Map<String, Object> mEvents, final boolean mandatory) {
        // A null or empty batch is dropped without any message. This differs from the prefixed
        // helpers, which still record the bare key.
        if (mEvents == null || mEvents.isEmpty()) {
            return;
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                BusMessageType.NOTIFY_API_COLLECT_EVENT_BATCH,
                new Object[]{mEvents, mandatory}));
    }

    @Override
    public void setUserId(@Nullable final String userId, final boolean mandatory) {
        if (mandatory) {
            // Synchronous mode: block until the dispatcher has handled the message
            final ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                // A new single-thread pool is created on every call and shut down afterwards.
                executor.submit(new Runnable() {
                    @Override
                    public final void run() {
                        // postAndWait runs on the pool thread, while get on the returned Future
                        // keeps the caller waiting until that thread finishes or fails.
                        apiManager.getDispatcher().postAndWait(MessageBusUtils.createOneArg(
                                BusMessageType.NOTIFY_API_SET_USER_ID, userId));
                    }
                }).get();
            } catch (Exception e) {
                // Any failure is only logged, and an interruption also restores the interrupt flag.
                // The caller gets no signal and cannot tell whether the user id was stored.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                FileLog.e(TAG, "Failed to run setUserId synchronous method", e);
            } finally {
                // Placed in finally so the pool's thread is released on both success and failure.
                executor.shutdown();
            }
        } else {
            apiManager.getDispatcher().sendMessage(MessageBusUtils.createOneArg(
                    BusMessageType.NOTIFY_API_SET_USER_ID, userId));
        }
    }

    @Override
    public void allowDeviceIdTracking(final boolean allow, final boolean forceSync) {
        if (forceSync) {
            // Synchronous mode: block until the dispatcher has handled the message
            final ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                executor.submit(new Runnable() {
                    @Override
                    public final void run() {
                        apiManager.getDispatcher().postAndWait(MessageBusUtils.createOneArg(
                                BusMessageType.NOTIFY_API_ALLOW_DEVICE_ID_TRACKING, allow));
                    }
                }).get();
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                FileLog.e(TAG, "Failed to run allowDeviceIdTracking synchronous method", e);
            } finally {
                executor.shutdown();
            }
        } else {
            // The asynchronous path posts straight to the MessageBus instead of going through the
            // ApiManager dispatcher that the other methods here use.
            messageBus.post(MessageBusUtils.createOneArg(
                    BusMessageType.NOTIFY_API_ALLOW_DEVICE_ID_TRACKING, allow));
        }
    }

    @Override
    public void setProperty(@NonNull final String key, final Object value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                BusMessageType.NOTIFY_API_SET_PROPERTY,
                new Object[]{key, value, false}));
    }

    @Override
    public void setPropertyBatch(@Nullable final Map<String, Object> mEvents) {
        if (mEvents == null || mEvents.isEmpty()) {
            return;
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createMultipleArgs(
                BusMessageType.NOTIFY_API_SET_PROPERTY_BATCH,
                new Object[]{mEvents, false}));
    }

    @Override
    public void setPropertyParams(@NonNull final String key, @Nullable final Map<String, String> params) {
        sendPropertyMessages(key, params, true, false);
    }

    @Override
    public void setPropertyObjects(@NonNull final String key, @Nullable final Map<String, Object> params) {
        sendPropertyMessages(key, params, true, false);
    }

    @NonNull
    @Override
    public final String getInstanceId() {
        return lazyInstanceData.get().getId();
    }

    @Override
    public final boolean handleMessage(@NonNull final Message message) {
        final BusMessageType type = MessageBusUtils.getType(message, NotificationApiImpl.TAG,
                appConfig.isDebugMode() ? TraceType.EXTENDED : TraceType.NONE);
        switch (type) {
            case NOTIFY_API_COLLECT_EVENT: {
                final String key = MessageBusUtils.getArg(message, String.class, 0);
                final Object value = MessageBusUtils.getArg(message, Object.class, 1);
                final boolean mandatory = MessageBusUtils.getArg(message, Boolean.class, 2);
                // Mandatory events reach the collector with code 4 and others with 0. The property
                // cases below use 6 and 2 instead.
                lazyEventCollector.get().trackEvent(key, value, null, mandatory
                        ? 4
                        : 0);
                return true;
            }
            case NOTIFY_API_COLLECT_EVENT_BATCH: {
                final Map<String, Object> mEvents = MessageBusUtils.getArgMap(message, String.class, Object.class, 0);
                final boolean mandatory = MessageBusUtils.getArg(message, Boolean.class, 1);
                // A batch uses the same 4 or 0 codes as a single event, applied to every entry
                // through reportParams.
                lazyEventCollector.get().reportParams(mEvents, null, mandatory
                        ? 4
                        : 0);
                return true;
            }
            case NOTIFY_API_SET_PROPERTY: {
                final String key = MessageBusUtils.getArg(message, String.class, 0);
                final Object value = MessageBusUtils.getArg(message, Object.class, 1);
                final boolean mandatory = MessageBusUtils.getArg(message, Boolean.class, 2);
                // Property codes: 6 when urgent, 2 otherwise. Only the batch path can reach 6
                // today, because setProperty always sends false.
                lazyEventCollector.get().trackEvent(key, value, null, mandatory
                        ? 6
                        : 2);
                return true;
            }
            case NOTIFY_API_SET_PROPERTY_BATCH: {
                final Map<String, Object> mEvents = MessageBusUtils.getArgMap(message, String.class, Object.class, 0);
                final boolean mandatory = MessageBusUtils.getArg(message, Boolean.class, 1);
                lazyEventCollector.get().reportParams(mEvents, null, mandatory
                        ? 6
                        : 2);
                return true;
            }
            case NOTIFY_API_SET_USER_ID: {
                // Read with getNullableArg because setUserId forwards a null id as it is.
                final String userId = MessageBusUtils.getNullableArg(message, String.class);
                lazyPreferences.get().setUserId(userId);
                return true;
            }
            case NOTIFY_API_ALLOW_DEVICE_ID_TRACKING: {
                // The Boolean argument is unboxed into a primitive here.
                final boolean allow = MessageBusUtils.getArg(message, Boolean.class);
                lazyPreferences.get().setDeviceIdTracking(allow);
                return true;
            }
            case API_INTERNAL_UNHANDLED_EXCEPTION: {
                final Pair<Thread, Throwable> args = MessageBusUtils.getArg(message, Pair.class);
                // DebugUtils turns the throwable and thread into one string, which is stored under
                // the fixed key UnhandledException with code 5, the same code the silent case
                // uses.
                final String value = DebugUtils.exceptionStacktraceToString(args.second, args.first, 500);
                lazyEventCollector.get().trackEvent("UnhandledException", value, null, 5);
                return true;
            }
            case API_INTERNAL_SILENT_EXCEPTION: {
                final Pair<Thread, Throwable> args = MessageBusUtils.getArg(message, Pair.class);
                final Thread thread = args.first;
                final Throwable throwable = args.second;

                // Kept only when the message carried no throwable.
                String description = "Throwable is null";

                // Example: a thread named main with an IllegalStateException whose message is
                // "bad", caused by an IOException, gives "main: bad (java.io.IOException)".
                // Without a cause, the throwable's own class is named instead. A null message
                // prints as null.
                if (throwable != null) {
                    final Throwable cause = throwable.getCause();
                    final Throwable causeOrParent = cause != null ? cause : throwable;
                    description = String.format(Locale.US, "%s (%s)", throwable.getMessage(), causeOrParent.getClass().getName());
                }

                // The thread name is added only when a thread was supplied. With both values null,
                // the text stays "Throwable is null".
                if (thread != null) {
                    description = String.format(Locale.US, "%s: %s", thread.getName(), description);
                }

                lazyEventCollector.get().trackEvent("SilentException", description, null, 5);
                return true;
            }
            case NOTIFY_API_REQUEST_PUSH_TOKEN: {
                final NotificationApi.PushTokenListener listener = MessageBusUtils.getArg(message, NotificationApi.PushTokenListener.class);
                // Any error from the registrar or from the app's listener is caught and logged. It
                // does not escape handleMessage, and the message still counts as handled.
                try {
                    listener.onReceived(lazyGcmRegistrar.get().getRegistrationId());
                } catch (Throwable t) {
                    FileLog.e(TAG, "Error in application's push token listener call", t);
                }
                return true;
            }
            case NOTIFY_API_QUERY_PERMANENT_EVENTS: {
                final NotificationApi.StoredEventListener listener = MessageBusUtils.getArg(message, NotificationApi.StoredEventListener.class);
                // Outside debug mode the listener is answered with null at once, and no stored
                // events are read.
                if (!appConfig.isDebugMode()) {
                    listener.onReceived(null);
                } else {
                    // In debug mode the answer arrives later, when the collector calls back with a
                    // loaded page.
                    lazyEventCollector.get().registerListener(new PageLoadListener() {
                        @Override
                        public final void onPagesLoaded(final long startRow,
                                                        @NonNull final List<Event> mEvents) {
                            // startRow only sets the list's initial capacity; the list holds
                            // exactly one Bundle per event.
                            final ArrayList<Bundle> results = new ArrayList<>((int) startRow);
                            for (final Event row : mEvents) {
                                final Bundle result = new Bundle();
                                // Every field is stored as a string. Count and timestamp are
                                // always present, while min, max and sum are left out when the
                                // event has no value for them.
                                result.putString("key", row.key);
                                result.putString("value", row.value);
                                result.putString("count", Integer.toString(row.count));
                                if (row.minValue != null) {
                                    result.putString("min", Long.toString(row.minValue));
                                }
                                if (row.maxValue != null) {
                                    result.putString("max", Long.toString(row.maxValue));
                                }
                                if (row.sumValue != null) {
                                    result.putString("sum", Long.toString(row.sumValue));
                                }
                                result.putString("timestamp", Long.toString(row.timestamp));
                                results.add(result);
                            }
                            listener.onReceived(results);
                        }

                        @Override
                        public final void onError(@NonNull final Exception e) {
                            // An error also gives the listener null, so the result alone does not
                            // show whether a load failed or debug mode was off.
                            listener.onReceived(null);
                        }
                    });
                }
                return true;
            }
            default:
                // Reached only for types without a case above. The false return reports the
                // message as not handled.
                FileLog.e(NotificationApiImpl.TAG, "message %s is not supported", type);
                return false;
        }
    }

    @NonNull
    @Override
    public final List<Lazy<ApiPlugin>> getPlugins() {
        // Passes the Lazy holders themselves rather than calling get, in this fixed order.
        return new PluginListBuilder()
                .add(lazyEventCollector)
                .add(lazyPreferences)
                .add(lazyGcmHelper)
                .add(lazyGcmRegistrar)
                .add(lazyEventRepository)
                .add(lazyActionExecutor)
                .add(lazyStateHolder)
                .add(lazyLocalStorage)
                .add(lazyNetworkManager)
                .build();
    }

    @Override
    public void getPushToken(@Nullable final NotificationApi.PushTokenListener listener) {
        // A null listener throws at once on the caller's thread. The token itself is read later,
        // inside handleMessage.
        if (listener == null) {
            throw new IllegalArgumentException("Listener must be non null");
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createOneArg(
                BusMessageType.NOTIFY_API_REQUEST_PUSH_TOKEN, listener));
    }

    /**
     * Unlike getPushToken, this does not reject a null listener. A null listener is ignored and
     * sends no message.
     */
    @Override
    public void queryStoredEvents(@Nullable final NotificationApi.StoredEventListener listener) {
        if (listener == null) {
            return;
        }
        apiManager.getDispatcher().sendMessage(MessageBusUtils.createOneArg(
                BusMessageType.NOTIFY_API_QUERY_PERMANENT_EVENTS, listener));
    }
}
