/*
 * Keeps the library's settings in step with a server. It listens on a message bus and arms
 * repeating alarms for a periodic settings check and a push-token refresh. It sends an instance
 * request when a check is due, the push token changed, or an install referrer is pending. A
 * successful instance response is unpacked into key-value storage: timeouts, server clock offset
 * and feature flags. Pending referrer and token entries are cleared once the response shows they
 * were sent, and the NotificationPreferences getters read those same keys back. While no settings
 * check time is stored, requests are held back until 30 seconds after construction by posting a
 * delayed dispatcher message that re-enters handleMessage.
 */
package ru.pelraro.libnotify.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.util.Pair;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

import ru.pelraro.libnotify.requests.ContentApiRequest;
import ru.pelraro.libnotify.requests.InstanceRequest;
import ru.pelraro.libnotify.requests.NotifyApiRequestBase;
import ru.pelraro.libnotify.requests.RequestFactory;
import ru.pelraro.libnotify.requests.response.InstanceApiResponse;
import ru.pelraro.libnotify.requests.response.NotifyApiResponseBase;
import ru.pelraro.notify.core.api.AlarmManager;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.gcm.GcmRegistrar;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.requests.RequestBase;
import ru.pelraro.notify.core.requests.Utils;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.utils.AlarmReceiver;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.GCMTokenCheckType;
import ru.pelraro.notify.core.utils.ServerException;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;

/**
 * Serves as both the preference interface and the bus handler, and both roles read and write the
 * same storage keys. Bus-driven work runs in handleMessage, while setUserId, setDeviceIdTracking
 * and the getters touch storage directly from their callers.
 */
final class NotifySettingsController implements NotificationPreferences, MessageHandler {

    /**
     * Bus the handler is registered on in initialize.
     */
    private final MessageBus messageBus;
    /**
     * Supplies the dispatcher Handler used to post the delayed first-time request.
     */
    private final ApiManager apiManager;
    /**
     * Analytics sink; every event here is sent through trackEvent with a name, a value, null and
     * an int.
     */
    private final Lazy<ApiEventPlugin> eventTracker;
    /**
     * Used only to send the application broadcast when a new push token is seen.
     */
    private final Lazy<InstanceData> instanceData;
    private final Lazy<ActionExecutor> actionExecutor;
    /**
     * Builds each instance request handed to the action executor.
     */
    private final Lazy<RequestFactory> requestFactory;
    /**
     * Dagger Lazy returns the same instance on every get(), so the many storage.get() calls below
     * all write to one store and one commitSync flushes them together.
     */
    private final Lazy<KeyValueStorage> storage;
    private final Lazy<AlarmManager> alarmManager;
    /**
     * Reports registration state and the current push token.
     */
    private final Lazy<GcmRegistrar> gcmRegistrar;

    /**
     * Construction time on the monotonic clock; the first-time throttle measures milliseconds from
     * here, so wall-clock changes do not affect it.
     */
    private final long startTimeNanos = System.nanoTime();
    /**
     * DoubleCheck.lazy builds the feature wrapper over the shared storage at most once, on first
     * use, even if several threads ask at the same time.
     */
    private final Lazy<NotifyFeatures> featureToggles = DoubleCheck.lazy(new Provider<NotifyFeatures>() {
        @Override
        public NotifyFeatures get() {
            return new NotifyFeatures(storage.get());
        }
    });

    /**
     * Kept in memory only, so the first-launch check runs on the first activity start seen by each
     * controller instance.
     */
    private boolean firstLaunchHandled = false;

    /**
     * Only stores the dependencies; alarms, bus registration and requests start in initialize.
     */
    @Inject
    NotifySettingsController(MessageBus messageBus,
                             ApiManager apiManager,
                             Lazy<ApiEventPlugin> eventTracker,
                             Lazy<InstanceData> instanceData,
                             Lazy<AlarmManager> alarmManager,
                             Lazy<ActionExecutor> actionExecutor,
                             Lazy<RequestFactory> requestFactory,
                             Lazy<KeyValueStorage> storage,
                             Lazy<GcmRegistrar> gcmRegistrar) {
        this.messageBus = messageBus;
        this.apiManager = apiManager;
        this.eventTracker = eventTracker;
        this.instanceData = instanceData;
        this.actionExecutor = actionExecutor;
        this.requestFactory = requestFactory;
        this.storage = storage;
        this.alarmManager = alarmManager;
        this.gcmRegistrar = gcmRegistrar;
    }

    @Override
    public void initialize() {
        // Routes these message types to handleMessage. The throttled type is included because the
        // throttle posts its retry with that type's ordinal as the message code, and
        // MessageBusUtils.getType maps the code back to the type.
        messageBus.register(Arrays.asList(
                BusMessageType.APP_STATE_TRACKER_STATE_CHANGED,
                BusMessageType.APP_STATE_TRACKER_ACTIVITY_STARTED,
                BusMessageType.API_DATE_TIME_CHANGED,
                BusMessageType.API_TIME_ZONE_CHANGED,
                BusMessageType.INSTALL_REFERRER_RECEIVED,
                BusMessageType.NOTIFY_API_SETTINGS_PERIODIC_UPDATE,
                BusMessageType.NOTIFY_API_SETTINGS_UPDATE_NOW,
                BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED,
                BusMessageType.SERVER_ACTION_RESULT,
                BusMessageType.SERVER_ACTION_FAILURE,
                BusMessageType.GCM_TOKEN_UPDATED,
                BusMessageType.GCM_TOKEN_UPDATE_FAILED,
                BusMessageType.GCM_NO_GOOGLE_PLAY_SERVICES_INSTALLED,
                BusMessageType.API_RESET
        ), this);

        // The periodic check alarm uses the bus type's name as its action, so the same builder
        // action in handleMessage rearms it and API_RESET cancels it.
        AlarmReceiver.AlarmBuilder alarmBuilder = alarmManager.get().createBuilder().
                setAction(BusMessageType.NOTIFY_API_SETTINGS_PERIODIC_UPDATE.name()).setRepeating(true);
        // Default period is 24 hours (86,400,000 ms) when the server never supplied one.
        long timeout = 86400000L;
        // This value is the server's update timeout, stored after a successful instance response.
        Long savedTimeout = storage.get().getLongValue("notify_settings_timeout", null);
        if (savedTimeout != null && savedTimeout > 0) {
            // a saved period is shortened by the time elapsed since the last check, but not below 12 hours
            timeout = savedTimeout;
            Long settingsCheckTime = storage.get().getLongValue("notify_settings_time", null);
            Long elapsedTime = null;
            if (settingsCheckTime != null) {
                final long sinceCheck = System.currentTimeMillis() - settingsCheckTime;
                // A negative difference means the wall clock is now before the last check, so that
                // reading is discarded and the saved period is used unchanged.
                if (sinceCheck >= 0) {
                    elapsedTime = sinceCheck;
                }
            }
            // Example: saved 48 h, last check 40 h ago: 48 − 40 = 8 h, raised to the 12 h floor.
            // Last check 10 h ago gives 38 h. If 50 h have passed, 48 > 50 fails and the full 48 h
            // is used.
            if (elapsedTime != null && elapsedTime > 0 && timeout > elapsedTime) {
                timeout -= elapsedTime;
                if (timeout <= 43200000L) {
                    timeout = 43200000L;
                }
            }
            FileLog.d("NotifyApiSettings", "timeout for the next settings check %d", timeout);
        } else {
            FileLog.d("NotifyApiSettings", "use default timeout for settings check");
        }
        // Arms the repeating alarm with the computed timeout.
        alarmBuilder.setTimeout(timeout).setUp();

        // Second repeating alarm for the periodic push-token check. Its period comes from the
        // server-supplied refresh value, defaulting to 43,200,000 ms (12 h).
        alarmManager.get().createBuilder().
                setAction(BusMessageType.GCM_REFRESH_TOKEN.name()).
                putExtra("gcm_token_check_type", GCMTokenCheckType.PERIODIC.name()).
                setRepeating(true).
                setTimeout(
                        storage.get().getIntegerValue("notify_refresh_push_token_timeout", 43200000)
                ).
                setUp();

        KeyValueStorage settings = storage.get();
        String installReferrer = settings.getValue("notify_pending_referrer");
        Long installTime = settings.getLongValue("notify_pending_install_time", null);
        final Pair<String, Long> referrer;
        // The pair is built when either part is pending, so either element of a non-null pair may
        // be null.
        if (installReferrer != null || installTime != null) {
            referrer = new Pair<String, Long>(installReferrer, installTime);
        } else {
            referrer = null;
        }

        // Re-reads the last check time; a negative difference (clock moved back) leaves the
        // elapsed time null, which counts as due below.
        Long settingsCheckTime = storage.get().getLongValue("notify_settings_time", null);
        Long settingsElapsedTime = null;
        if (settingsCheckTime != null) {
            final long sinceCheck = System.currentTimeMillis() - settingsCheckTime;
            if (sinceCheck >= 0) {
                settingsElapsedTime = sinceCheck;
            }
        }
        FileLog.d("NotifyApiSettings", "elapsed time since the last settings check %s", settingsElapsedTime);
        // Due when no check was ever stored, the clock moved back, or at least 24 hours have
        // passed.
        final boolean mandatoryPeriod = settingsElapsedTime == null || settingsElapsedTime >= 86400000L;

        // Short-circuit order matters: handlePushTokenChange has side effects (broadcast, stored
        // pending token, analytics), and it runs only when the periodic check is not already due.
        if (mandatoryPeriod || handlePushTokenChange() || referrer != null) {
            // Without push registration the request is sent only if a referrer is waiting to be
            // reported.
            if (gcmRegistrar.get().isRegistered() || referrer != null) {
                // First-time throttle, repeated in every request path below. It applies only while
                // no check time is stored. Example: 12,000 ms after construction the delay is
                // 30,000 − 12,000 = 18,000 ms. Earlier messages are removed first, so at most one
                // throttled retry is queued. An elapsed value of 0 or above 30,000 sends
                // immediately.
                if (storage.get().getLongValue("notify_settings_time", null) == null) {
                    final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
                    if (elapsed > 0 && elapsed <= 30000L) {
                        final long delay = 30000L - elapsed;
                        FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                        final Handler handler = apiManager.getDispatcher();
                        handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                        handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
                        // Returning here skips the immediate request; the delayed message sends it
                        // later.
                        return;
                    }
                }
                // Hands a fresh instance request to the action executor; the result arrives later
                // as SERVER_ACTION_RESULT or SERVER_ACTION_FAILURE.
                Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
            }
        }
    }

    /**
     * Returns true for handled messages. Cases that reach break, and types not listed, return
     * false.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (MessageBusUtils.getType(message, "NotifyApiSettings")) {
            // A time zone change and an explicit update request both send a request at once,
            // subject only to the first-time throttle.
            case API_TIME_ZONE_CHANGED:
            case NOTIFY_API_SETTINGS_UPDATE_NOW:
                if (storage.get().getLongValue("notify_settings_time", null) == null) {
                    final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
                    if (elapsed > 0 && elapsed <= 30000L) {
                        final long delay = 30000L - elapsed;
                        FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                        final Handler handler = apiManager.getDispatcher();
                        handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                        handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
                        return true;
                    }
                }
                Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
                return true;
            // A date or time change sends a request only when a check is due by the same 24-hour
            // rule as initialize; otherwise it breaks and returns false.
            case API_DATE_TIME_CHANGED:
                Long settingsCheckTime = storage.get().getLongValue("notify_settings_time", null);

                Long settingsElapsedTime = null;
                if (settingsCheckTime != null) {
                    final long sinceCheck = System.currentTimeMillis() - settingsCheckTime;
                    if (sinceCheck >= 0) {
                        settingsElapsedTime = sinceCheck;
                    }
                }

                FileLog.d("NotifyApiSettings", "elapsed time since the last settings check %s", settingsElapsedTime);

                if (settingsElapsedTime == null || settingsElapsedTime >= 86400000L) {
                    if (storage.get().getLongValue("notify_settings_time", null) == null) {
                        final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
                        if (elapsed > 0 && elapsed <= 30000L) {
                            final long delay = 30000L - elapsed;
                            FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                            final Handler handler = apiManager.getDispatcher();
                            handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                            handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
                            return true;
                        }
                    }
                    Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
                    return true;
                }
                break;
            // Each alarm firing sends a request only when no check is stored, the clock moved
            // back, or 24 hours have passed. Unlike the date change case, it returns true even
            // when nothing is sent.
            case NOTIFY_API_SETTINGS_PERIODIC_UPDATE:
                settingsCheckTime = storage.get().getLongValue("notify_settings_time", null);

                Long elapsedTime = null;
                if (settingsCheckTime != null) {
                    final long sinceCheck = System.currentTimeMillis() - settingsCheckTime;
                    if (sinceCheck >= 0) {
                        elapsedTime = sinceCheck;
                    }
                }

                FileLog.d("NotifyApiSettings", "elapsed time since the last settings check %s", elapsedTime);

                if (elapsedTime == null || elapsedTime >= 86400000L) {
                    if (storage.get().getLongValue("notify_settings_time", null) == null) {
                        final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
                        if (elapsed > 0 && elapsed <= 30000L) {
                            final long delay = 30000L - elapsed;
                            FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                            final Handler handler = apiManager.getDispatcher();
                            handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                            handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
                            return true;
                        }
                    }
                    Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
                }
                return true;
            // Delayed retry posted by the throttle. It re-checks both conditions: if a check time
            // was stored in the meantime, or elapsed has passed 30,000 ms, the request is sent. If
            // it is still inside the window, it reschedules for the remainder.
            case NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED:
                if (storage.get().getLongValue("notify_settings_time", null) == null) {
                    final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
                    if (elapsed > 0 && elapsed <= 30000L) {
                        final long delay = 30000L - elapsed;
                        FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                        final Handler handler = apiManager.getDispatcher();
                        handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                        handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
                        return true;
                    }
                }
                Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
                return true;
            case INSTALL_REFERRER_RECEIVED:
                // The referrer arrives in a Bundle under install_referrer; a null or empty value
                // breaks and returns false without storing anything.
                Bundle data = MessageBusUtils.getArg(message, Bundle.class);
                final String referrer = data.getString("install_referrer");
                if (!TextUtils.isEmpty(referrer)) {
                    // Committed synchronously before the request is built, so the referrer is
                    // already stored when the response is later compared against it.
                    storage.get().putValue("notify_pending_referrer", referrer).commitSync();

                    if (storage.get().getLongValue("notify_settings_time", null) == null) {
                        final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
                        if (elapsed > 0 && elapsed <= 30000L) {
                            final long delay = 30000L - elapsed;
                            FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                            final Handler handler = apiManager.getDispatcher();
                            handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                            handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
                            return true;
                        }
                    }
                    Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
                    return true;
                }
                break;
            case GCM_TOKEN_UPDATED:
                // A request is sent only when the registrar's token differs from the one last
                // acknowledged by the server.
                if (handlePushTokenChange()) {
                    if (storage.get().getLongValue("notify_settings_time", null) == null) {
                        final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
                        if (elapsed > 0 && elapsed <= 30000L) {
                            final long delay = 30000L - elapsed;
                            FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                            final Handler handler = apiManager.getDispatcher();
                            handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                            handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
                            return true;
                        }
                    }
                    Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
                }
                return true;
            case GCM_TOKEN_UPDATE_FAILED:
                // Argument 0 is the exception and argument 1 says whether the retry limit was
                // reached; both are reported, and the second event is added only at the limit.
                final Exception error = MessageBusUtils.getArg(message, Exception.class, 0);
                final boolean maxAttemptReached = MessageBusUtils.getArg(message, Boolean.class, 1);

                FileLog.e("NotifyApiSettings", error, "Gcm token obtain failure");

                eventTracker.get().trackEvent("GcmTokenFailure", error, null, 1);

                if (maxAttemptReached) {
                    eventTracker.get().trackEvent("GcmTokenFailureMaxAttempt", null, null, 1);
                }
                return true;
            case SERVER_ACTION_RESULT:

                final ResponseBase response = MessageBusUtils.getArg(message, ResponseBase.class);

                // An OK response that is not an InstanceApiResponse returns false and is left to
                // other handlers.
                if (response.isOk()) {
                    FileLog.d("NotifyApiSettings", "Server action (%s) result: %s", response.getOwner().getId(), response);
                    if (!(response instanceof InstanceApiResponse)) {
                        return false;
                    }
                    InstanceApiResponse instanceResponse = (InstanceApiResponse) response;

                    KeyValueStorage settings = storage.get();

                    // The raw server time is kept for getExpiryTime.
                    if (instanceResponse.server_time != null) {
                        settings.putValue("notify_config_server_timestamp", instanceResponse.server_time);
                    }
                    // Clears the pending referrer only if the value sent equals the stored one. A
                    // referrer that replaced it after the request was built stays pending for the
                    // next request, and the install time is handled the same way.
                    final Pair<String, Long> sentReferrer = ((InstanceRequest) instanceResponse.getOwner()).getReferrerAndTimestamp();
                    if (sentReferrer != null) {
                        final String currentReferrer = settings.getValue("notify_pending_referrer");
                        if (sentReferrer.first != null && currentReferrer != null &&
                                TextUtils.equals(sentReferrer.first, currentReferrer)) {
                            settings.removeValue("notify_pending_referrer");
                        }
                        final Long installTime = settings.getLongValue("notify_pending_install_time", null);
                        if (installTime != null && sentReferrer.second != null
                                && installTime.longValue() == sentReferrer.second.longValue()) {
                            settings.removeValue("notify_pending_install_time");
                        }
                    }
                    // Recording the sent token as last-sent and clearing the pending one makes
                    // later handlePushTokenChange calls return false for the same token.
                    final String sentPushToken = instanceResponse.getOwner().getPushToken();
                    if (!TextUtils.isEmpty(sentPushToken)) {
                        settings.putValue("notify_last_sent_push_token", sentPushToken).
                                removeValue("notify_pending_push_token");
                    }
                    // Storing the check time ends first-time throttling and restarts the 24-hour
                    // due window.
                    settings.putValue("notify_settings_time", System.currentTimeMillis());

                    // A positive server update timeout rearms the periodic alarm at once and is
                    // saved for the next initialize; a missing or non-positive one leaves the
                    // current alarm as it is.
                    Long timeout = instanceResponse.config != null ? InstanceApiResponse.Config.getUpdateTimeout(instanceResponse.config) : null;
                    if (timeout != null && timeout > 0) {
                        alarmManager.get().createBuilder().
                                setAction(BusMessageType.NOTIFY_API_SETTINGS_PERIODIC_UPDATE.name()).setRepeating(true).
                                setTimeout(timeout).
                                setUp();
                        settings.putValue("notify_settings_timeout", timeout);
                    }
                    // Delay read by setUserId for its one-shot token refresh.
                    Integer intValue = instanceResponse.config != null ? InstanceApiResponse.Config.getGcmDelayAfterSignout(instanceResponse.config) : null;
                    if (intValue != null) {
                        settings.putValue("notify_gcm_registration_delay_after_userid_drop", intValue);
                    }
                    // Period used for the repeating token alarm on the next initialize.
                    intValue = instanceResponse.config != null ? InstanceApiResponse.Config.getRefreshPushTokenTimeout(instanceResponse.config) : null;
                    if (intValue != null) {
                        settings.putValue("notify_refresh_push_token_timeout", intValue);
                    }
                    // Offset is server time minus local time. Example: server 1,000,500 and local
                    // 1,000,000 give +500, which later calls add to local timestamps. A
                    // non-positive server time is logged and the old offset kept.
                    if (instanceResponse.server_time != null) {
                        final long serverTime = instanceResponse.server_time;
                        final long now = System.currentTimeMillis();
                        if (serverTime > 0) {
                            this.storage.get().putValue("notify_server_diff", serverTime - now);
                        } else {
                            FileLog.e("NotifyApiSettings", "Failed to set server time: %s", instanceResponse.server_time);
                        }
                    }
                    // Each flag is three-valued: true when the config value is 1, false for any
                    // other value, and null when the config or that value is missing.
                    final NotifyFeatures features = featureToggles.get();
                    features.set("notify_upload_events", instanceResponse.config != null && InstanceApiResponse.Config.getUploadEvents(instanceResponse.config) != null ? InstanceApiResponse.Config.getUploadEvents(instanceResponse.config) == 1 : null);
                    features.set("notify_save_events", instanceResponse.config != null && InstanceApiResponse.Config.getSavePermanentEvents(instanceResponse.config) != null ? InstanceApiResponse.Config.getSavePermanentEvents(instanceResponse.config) == 1 : null);
                    features.set("notify_use_aggregation", instanceResponse.config != null && InstanceApiResponse.Config.getUseAggregation(instanceResponse.config) != null ? InstanceApiResponse.Config.getUseAggregation(instanceResponse.config) == 1 : null);
                    features.set("notify_keep_toast", instanceResponse.config != null && InstanceApiResponse.Config.getUseKeepToast(instanceResponse.config) != null ? InstanceApiResponse.Config.getUseKeepToast(instanceResponse.config) == 1 : null);
                    features.set("notify_keep_activity", instanceResponse.config != null && InstanceApiResponse.Config.getUseKeepActivity(instanceResponse.config) != null ? InstanceApiResponse.Config.getUseKeepActivity(instanceResponse.config) == 1 : null);
                    features.set("notify_restore_content", instanceResponse.config != null && InstanceApiResponse.Config.getUseRestoreContent(instanceResponse.config) != null ? InstanceApiResponse.Config.getUseRestoreContent(instanceResponse.config) == 1 : null);

                    // This local shadows the field, which is why the offset write above had to use
                    // this.storage.
                    final KeyValueStorage storage = this.storage.get();

                    // Upload timeout, max events per upload and split interval are stored only
                    // when positive. They are returned by getUserIdTimestamp, getSendCount and
                    // getLastSendTime respectively.
                    timeout = instanceResponse.config != null ? InstanceApiResponse.Config.getUploadEventsTimeout(instanceResponse.config) : null;
                    if (timeout != null && timeout > 0) {
                        storage.putValue("notify_upload_events_timeout", timeout);
                    }
                    intValue = instanceResponse.config != null ? InstanceApiResponse.Config.getMaxEventsPerUpload(instanceResponse.config) : null;
                    if (intValue != null && intValue > 0) {
                        storage.putValue("notify_max_events_per_upload", intValue);
                    }
                    timeout = instanceResponse.config != null ? InstanceApiResponse.Config.getEventsSplitInterval(instanceResponse.config) : null;
                    if (timeout != null && timeout > 0) {
                        storage.putValue("notify_event_split_interval", timeout);
                    }
                    // One synchronous commit flushes every write made for this response.
                    settings.commitSync();
                } else {
                    FileLog.e("NotifyApiSettings", "Server action (%s) error: %s", response.getOwner().getId(), response);
                    if (response instanceof NotifyApiResponseBase) {
                        NotifyApiResponseBase notifyApiResponse = (NotifyApiResponseBase) response;
                        // An undefined-application error triggers a new instance request through
                        // the same throttle; here it uses if/else instead of returning, so the
                        // error is still tracked below.
                        if (notifyApiResponse.status == NotifyApiResponseBase.Status2.ERROR &&
                                notifyApiResponse.detail_status == NotifyApiResponseBase.DetailStatus.UNDEFINED_APPLICATION) {
                            if (storage.get().getLongValue("notify_settings_time", null) == null) {
                                final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
                                if (elapsed > 0 && elapsed <= 30000L) {
                                    final long delay = 30000L - elapsed;
                                    FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                                    final Handler handler = apiManager.getDispatcher();
                                    handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                                    handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
                                } else {
                                    Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
                                }
                            } else {
                                Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
                            }
                        }
                        // The event value joins the request's statistics name, the status and the
                        // detail status with underscores.
                        eventTracker.get().
                                trackEvent("ResponseError", String.format(Locale.US, "%s_%s_%s",
                                        ((NotifyApiRequestBase) notifyApiResponse.getOwner()).getApiNameForStatistics(),
                                        notifyApiResponse.status, notifyApiResponse.detail_status), null, 5
                        );
                    }
                }
                return true;
            case SERVER_ACTION_FAILURE:
                final RequestBase failureAction = MessageBusUtils.getArg(message, RequestBase.class, 0);
                final Throwable throwable = MessageBusUtils.getArg(message, Throwable.class, 1);

                FileLog.e("NotifyApiSettings", throwable, "Server action (%s) failure", failureAction);

                // Failures of other request types break and return false.
                if (failureAction instanceof NotifyApiRequestBase ||
                        failureAction instanceof ContentApiRequest) {
                    // I/O failures are logged above but not tracked.
                    if (throwable instanceof IOException) {
                        return true;
                    }
                    if (throwable instanceof ServerException) {
                        ServerException exception = (ServerException) throwable;
                        // HTTP errors are tracked as the statistics name plus the status code, for
                        // example a name followed by _500.
                        String execString = String.format(Locale.US, "%s_%d",
                                failureAction.getApiNameForStatistics(), exception.getStatusCode());
                        eventTracker.get().trackEvent("ResponseHttpError", execString, null, 1);
                    } else {
                        // Any other throwable is tracked by its string form.
                        String failureTrack = String.format(Locale.US, "%s_%s",
                                failureAction.getApiNameForStatistics(), throwable);
                        eventTracker.get().trackEvent("ResponseFailure", failureTrack, null, 1);
                    }
                    return true;
                }
                break;
            case GCM_NO_GOOGLE_PLAY_SERVICES_INSTALLED:
                // The reason may be null. The stored timestamp makes this event go out only once
                // until that key is removed.
                String reason = MessageBusUtils.getNullableArg(message, String.class);
                final KeyValueStorage settings = storage.get();
                if (settings.getValue("notify_no_gcm_service_sent") == null) {
                    eventTracker.get().trackEvent("GpServicesNotAvailable", reason, null, 1);
                    settings.putValue("notify_no_gcm_service_sent", System.currentTimeMillis()).commit();
                }
                return true;
            case APP_STATE_TRACKER_ACTIVITY_STARTED:
                // Only the first activity start per controller checks for a first launch, and
                // AppFirstLaunch fires only if no active time was ever stored.
                if (!firstLaunchHandled) {
                    firstLaunchHandled = true;
                    final KeyValueStorage settings2 = storage.get();
                    Long activeTime = settings2.getLongValue("notify_user_active_time", null);
                    if (activeTime == null) {
                        eventTracker.get().trackEvent("AppFirstLaunch", null, null, 1);
                        long now = System.currentTimeMillis();
                        final Long serverOffset = storage.get().getLongValue("notify_server_diff", null);
                        if (serverOffset != null) {
                            now += serverOffset;
                        }
                        // The server-corrected time is stored as both the active time and the
                        // pending install time. The latter stays pending until an instance
                        // response echoes the same value back.
                        settings2.putValue("notify_user_active_time", now).putValue("notify_pending_install_time", now).commit();
                    }
                }
                return true;
            case APP_STATE_TRACKER_STATE_CHANGED:
                final AppSession session = MessageBusUtils.getArg(message, AppSession.class);
                // Each move to the foreground refreshes the active time, corrected by the server
                // offset when one is known.
                if (session.foreground) {
                    final KeyValueStorage settings2 = storage.get();
                    long activeTime = System.currentTimeMillis();
                    final Long serverOffset = storage.get().getLongValue("notify_server_diff", null);
                    if (serverOffset != null) {
                        activeTime += serverOffset;
                    }
                    settings2.putValue("notify_user_active_time", activeTime).commit();
                }
                return true;
            case API_RESET:
                // Removes stored settings and user state. The pending referrer, pending install
                // time, token-refresh period, sign-out delay and the Play-services marker are
                // kept. Once the check time is gone, the next request goes through the first-time
                // throttle again.
                storage.get().
                        removeValue("notify_pending_push_token").
                        removeValue("notify_last_sent_push_token").
                        removeValue("notify_settings_time").
                        removeValue("notify_settings_timeout").
                        removeValue("notify_server_diff").
                        removeValue("notify_upload_events_timeout").
                        removeValue("notify_max_events_per_upload").
                        removeValue("notify_event_split_interval").
                        removeValue("notify_config_server_timestamp").
                        removeValue("notify_user_id").
                        removeValue("notify_user_active_time").
                        removeValue("notify_user_login_time").
                        commitSync();
                // Cancels both repeating alarms by their action names; nothing rearms them until
                // initialize or a successful response.
                alarmManager.get().createBuilder().setAction(BusMessageType.NOTIFY_API_SETTINGS_PERIODIC_UPDATE.name()).cancel();
                alarmManager.get().createBuilder().setAction(BusMessageType.GCM_REFRESH_TOKEN.name()).cancel();

                featureToggles.get().reset();
                return true;
        }
        return false;
    }

    /**
     * Returns true when the registrar's token is non-empty and differs from the last token the
     * server acknowledged. It broadcasts and tracks the change only when the token also differs
     * from the stored pending one, so repeated calls before acknowledgement do not repeat the
     * broadcast. An empty token tracks a Drop event on every call and returns false.
     */
    private boolean handlePushTokenChange() {
        final KeyValueStorage settings = storage.get();

        final String lastPushToken = settings.getValue("notify_last_sent_push_token");
        final String currentPushToken = gcmRegistrar.get().getRegistrationId();
        if (TextUtils.isEmpty(currentPushToken)) {

            eventTracker.get().trackEvent("PushTokenChanged", "Drop", null, 1);

            FileLog.v("NotifyApiSettings", "push token is empty now");
            return false;
        } else if (TextUtils.equals(lastPushToken, currentPushToken)) {
            FileLog.d("NotifyApiSettings", "push token is equal to the previous one");
            return false;
        } else {
            final String pushToken = settings.getValue("notify_pending_push_token");
            if (!TextUtils.equals(pushToken, currentPushToken)) {
                FileLog.d("NotifyApiSettings", "push token changed since the last reported value");
                final HashMap<String, String> params = new HashMap<>();
                params.put("push_token", gcmRegistrar.get().getRegistrationId());
                instanceData.get().sendApplicationBroadcast("ru.pelraro.libnotify.push_token", params);
                // Remembering the token as pending is what suppresses a second broadcast for the
                // same value.
                settings.putValue("notify_pending_push_token", currentPushToken).commit();

                eventTracker.get().trackEvent("PushTokenChanged", TextUtils.isEmpty(lastPushToken) ? "New" : "Change", null, 1);
            } else {
                FileLog.d("NotifyApiSettings", "push token didn't changed since the last reported value");
            }
            return true;
        }
    }

    /**
     * Adds the server offset to the given value. Example: 1,000 with offset −200 returns 800; with
     * no offset stored the value is returned unchanged.
     */
    @Override
    public long getDelay(long delay) {
        final Long offset = storage.get().getLongValue("notify_server_diff", null);
        return offset == null ? delay : delay + offset;
    }

    @Override
    public Long getUserIdTimestamp() {
        // Returns the stored upload-events timeout, or null if the server never sent a positive
        // one.
        return storage.get().getLongValue("notify_upload_events_timeout", null);
    }

    /**
     * An unchanged id returns early with no alarm and no request. A null or empty id clears the id
     * and login time. Otherwise the id is stored with a login time corrected by the server offset.
     */
    @Override
    public void setUserId(String userId) {
        final KeyValueStorage settings = storage.get();
        final String old = settings.getValue("notify_user_id");
        if (TextUtils.equals(old, userId)) {
            FileLog.v("NotifyApiSettings", "User id is equal to the previous one");
            return;
        }
        FileLog.d("NotifyApiSettings", "User id changed from %s to %s", old, userId);
        // Uses the same monitor as getTopEvent, so the id and login time are written and read as a
        // pair.
        synchronized (this) {
            if (TextUtils.isEmpty(userId)) {
                settings.removeValue("notify_user_id").removeValue("notify_user_login_time");
            } else {
                long now = System.currentTimeMillis();
                long loginTime;
                Long serverOffset = storage.get().getLongValue("notify_server_diff", null);
                if (serverOffset != null) {
                    loginTime = now + serverOffset;
                } else {
                    loginTime = now;
                }
                settings.putValue("notify_user_id", userId).putValue("notify_user_login_time", loginTime);
            }
        }
        // Falls back to 30,000 ms when the server gave no sign-out delay.
        Integer intValue = storage.get().getIntegerValue("notify_gcm_registration_delay_after_userid_drop", null);
        if (intValue == null) {
            intValue = 30000;
        }

        // One-shot token check after that delay, with random shift disabled so it fires at the
        // exact timeout.
        alarmManager.get().createBuilder().
                setAction(BusMessageType.GCM_REFRESH_TOKEN.name()).
                putExtra("gcm_token_check_type", GCMTokenCheckType.ONCE.name()).
                setTimeout(intValue).
                disableRandomShift().
                setUp();

        // Commits the id changes before the request is built, then sends the request through the
        // same first-time throttle.
        settings.commitSync();

        if (storage.get().getLongValue("notify_settings_time", null) == null) {
            final long elapsed = (System.nanoTime() - startTimeNanos) / 1000000L;
            if (elapsed > 0 && elapsed <= 30000L) {
                final long delay = 30000L - elapsed;
                FileLog.d("NotifyApiSettings", "update settings will be executed after %s delay", delay);
                final Handler handler = apiManager.getDispatcher();
                handler.removeMessages(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                handler.sendEmptyMessageDelayed(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), delay);
            } else {
                Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
            }
        } else {
            Utils.safeExecute("NotifyApiSettings", actionExecutor.get(), requestFactory.get().createInstanceRequest());
        }
    }

    /**
     * Stores the flag through the feature wrapper, commits the shared storage synchronously, then
     * tracks the choice.
     */
    @Override
    public void setDeviceIdTracking(boolean allow) {
        featureToggles.get().set("notify_device_id_tracking", allow);
        storage.get().commitSync();

        eventTracker.get().trackEvent("DeviceTracking", allow, null, 3);

        FileLog.v("NotifyApiSettings", "Allow to track device ids: %s", allow);
    }

    @Override
    public boolean isWithinRange(long timestamp, long range) {
        // Negative inputs are never in range, and a zero timestamp or zero range always is.
        if (timestamp < 0 || range < 0) {
            return false;
        }

        if (timestamp == 0 || range == 0) {
            return true;
        }

        final long now = System.currentTimeMillis();

        Long elapsedTime = null;
        if (timestamp > 0) {
            Long serverOffset = storage.get().getLongValue("notify_server_diff", null);

            // The timestamp is treated as server time and converted to local time by subtracting
            // the offset. Example: 10,000 with offset 1,000 gives 9,000; at now 9,500 elapsed is
            // 500, so a range of 600 returns true. A future timestamp gives a negative elapsed
            // time, which is also in range.
            final long _timestamp = serverOffset != null ? timestamp - serverOffset : timestamp;
            elapsedTime = now - _timestamp;
        }
        return (elapsedTime != null && elapsedTime < range);
    }

    @Override
    public Integer getSendCount() {
        // Returns the stored max events per upload, or null if the server never sent a positive
        // one.
        return storage.get().getIntegerValue("notify_max_events_per_upload", null);
    }

    @Override
    public boolean isTrackedKey(String key) {
        // Delegates to the feature wrapper for any key, including the server flags and device-id
        // tracking.
        return featureToggles.get().isEnabled(key);
    }

    @Override
    public Long getLastSendTime() {
        // Returns the stored event split interval, or null if none was stored.
        return storage.get().getLongValue("notify_event_split_interval", null);
    }

    /**
     * Returns the user id with its login time, or null when no id is stored; the login time may
     * still be null.
     */
    @Override
    public Pair<String, Long> getTopEvent() {
        synchronized (this) {
            final KeyValueStorage settings = storage.get();
            final String userId = settings.getValue("notify_user_id");
            if (TextUtils.isEmpty(userId)) {
                return null;
            }
            final Long loginTime = settings.getLongValue("notify_user_login_time", null);
            return new Pair<String, Long>(userId, loginTime);
        }
    }

    @Override
    public Long getFirstSeenTime() {
        // Returns the server-corrected time of the last foreground or first launch.
        return storage.get().getLongValue("notify_user_active_time", null);
    }

    @Override
    public Pair<String, Long> getTopEventCount() {
        final KeyValueStorage settings = storage.get();

        final String installReferrer = settings.getValue("notify_pending_referrer");
        final Long installTime = settings.getLongValue("notify_pending_install_time", null);

        // Same pending pair initialize checks: null only when both the referrer and the install
        // time are absent.
        return installReferrer != null || installTime != null ? new Pair<String, Long>(installReferrer, installTime) : null;
    }

    @Override
    public Long getExpiryTime() {
        // Returns the raw server time from the last successful instance response.
        return storage.get().getLongValue("notify_config_server_timestamp", null);
    }
}
