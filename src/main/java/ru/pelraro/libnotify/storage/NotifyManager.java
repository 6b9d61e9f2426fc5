/*
 * Keeps one NotifyLogic per pending notification, both in memory and persisted through
 * NotifyLogicStorage, and routes bus messages to them. initialize must run first: it subscribes to
 * the bus and rebuilds logics from stored records, dropping completed ones. New NOTIFICATION
 * pushes are stored and then turned into logics by createLogic, which also collects image URLs and
 * reports init errors. Per-notification messages are forwarded by notification id. State-change
 * messages keep storage in step with each logic, and completion, dismissal or an API reset delete
 * entries.
 */
package ru.pelraro.libnotify.storage;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import dagger.Lazy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.inject.Inject;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.NotificationComponent;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;

public final class NotifyManager implements NotifyApiPlugin, MessageHandler {
    private final MessageBus messageBus;
    private final NotifyLogicStorage storage;
    private final ApplicationModule.ApplicationStartConfig startConfig;
    private final NotificationComponent logicListener;
    /**
     * Resolved only in createLogic's failure path, so the event plugin is not built when this
     * manager is constructed.
     */
    private final Lazy<ApiEventPlugin> apiLazy;
    /**
     * Live logics keyed by NotifyLogicData.getKey(). Entries are added alongside a stored record
     * under the same key, and the removal paths below drop both together.
     */
    private final Map<String, NotifyLogic> logics = new HashMap<>();

    @Inject
    NotifyManager(MessageBus messageBus, KeyValueStorage storage, ApplicationModule.ApplicationStartConfig startConfig, NotificationComponent logicListener, Lazy<ApiEventPlugin> apiLazy) {
        this.messageBus = messageBus;
        this.startConfig = startConfig;
        this.logicListener = logicListener;
        // The raw key-value store is wrapped here, so every record this class reads or writes uses
        // NotifyLogicStorage's key, version and TTL settings.
        this.storage = new NotifyLogicStorage(storage);
        this.apiLazy = apiLazy;
    }

    @Override
    public void initialize() {
        // Subscribes before restoring records; handleMessage has a case for each of these fourteen
        // types and returns false for anything else.
        messageBus.register(Arrays.asList(
                BusMessageType.NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED,
                BusMessageType.NOTIFY_LOGIC_STATE_CHANGED,
                BusMessageType.NOTIFY_MANAGER_LANDING_RENDER_FAILED,
                BusMessageType.NOTIFY_MANAGER_URL_CLICK_ACTION,
                BusMessageType.NOTIFY_MANAGER_LANDING_CLOSED,
                BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION,
                BusMessageType.NOTIFY_MANAGER_OPEN_ACTION,
                BusMessageType.NOTIFY_MANAGER_BUTTON_ACTION,
                BusMessageType.NOTIFY_MANAGER_REQUEST_DATA,
                BusMessageType.SERVER_ACTION_RESULT,
                BusMessageType.SERVER_ACTION_REMOVED,
                BusMessageType.SERVER_ACTION_FAILURE,
                BusMessageType.NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER,
                BusMessageType.API_RESET
        ), this);

        FileLog.v("NotifyManager", "initialize underlying logic array");
        if (!storage.isEmpty()) {
            // Iterates over a copy because completed records are removed from storage inside the
            // loop.
            for (NotifyLogicData logicData : new LinkedList<>(storage.values())) {
                // A second record with a key that was already restored aborts initialization with
                // an exception, and the logics created so far stay in place.
                if (logics.containsKey(logicData.getKey())) {
                    throw new IllegalStateException("All notification keys must be unique");
                }

                // A record saved without a state is treated as freshly created.
                if (logicData.state == null) {
                    logicData.state = LogicState.INITIAL;
                }

                // filter restored notification's state on skip completed notifications
                if (logicData.state == LogicState.COMPLETED) {
                    FileLog.v("NotifyManager", "skip completed notification with id: %s", logicData.getKey());
                    storage.remove(logicData.getKey());
                    continue;
                }

                // create logic
                createLogic(logicData);
            }
        }
    }

    /**
     * Registers a logic for the record, pre-fills its contentStreams with image URLs taken from
     * the message, then advances it to nextState(). A content error is reported as InitError and
     * moves the logic to COMPLETED while it stays registered. Any other exception is reported as
     * ManagerInitError, removes the logic and its stored record if the logic had been registered,
     * and yields null.
     */
    private NotifyLogic createLogic(NotifyLogicData logicData) {
        try {
            NotifyLogic logic = new NotifyLogic(logicData);
            // The logic is registered before the content checks so the outer catch can find it by
            // key and remove it.
            logics.put(logicData.getKey(), logic);
            logicListener.inject(logic);

            NotifyGcmMessage message = logic.logicData.message;
            try {
                if (message.type == null) {
                    throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                }
                switch (message.type) {
                    case NOTIFICATION: {
                        if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                            throw new NotifyGcmMessage.IllegalContentException("No notification for type " + message.type);
                        }
                        NotifyGcmMessage.Notification notification = message.notification;
                        // A NOTIFICATION message without a notification is a content error,
                        // handled by the inner catch.
                        if (notification == null) {
                            FileLog.e("NotifyGcmMessage", "Notification must be set");
                            throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
                        }

                        // collect image urls referenced by the notification
                        NotifyGcmMessage.Notification.Toast toast = (NotifyGcmMessage.Notification.Toast) NotifyGcmMessage.requireNonNull(notification.toast, "Toast");
                        // The icon falls back to the big image. contentStreams is keyed by URL, so
                        // with an empty icon_url and big_image_url "b.png" the two puts below
                        // leave a single entry "b.png" mapped to null.
                        String iconUrl = TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url;
                        if (!TextUtils.isEmpty(iconUrl)) {
                            logic.contentStreams.put(iconUrl, null);
                        }
                        if (!TextUtils.isEmpty(toast.big_image_url)) {
                            logic.contentStreams.put(toast.big_image_url, null);
                        }

                        Map<?, NotifyGcmMessage.Notification.Landing> landings = (Map<?, NotifyGcmMessage.Notification.Landing>) NotifyGcmMessage.requireNonNull(notification.landing, "LandingMap");
                        // Only ACTIVITY landings contribute URLs, taken from their template's
                        // top_image_url and image_url. Other landing types are skipped, but a
                        // landing whose type is null is a content error.
                        for (NotifyGcmMessage.Notification.Landing landing : landings.values()) {
                            if (landing.type == null) {
                                throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                            }
                            switch (landing.type) {
                                case ACTIVITY: {
                                    NotifyGcmMessage.Notification.Landing.Activity activity = landing.type == NotifyGcmMessage.Notification.Landing.LandingType.ACTIVITY
                                            ? (NotifyGcmMessage.Notification.Landing.Activity) NotifyGcmMessage.requireNonNull(landing.activity, "Activity")
                                            : landing.activity;
                                    NotifyGcmMessage.Notification.Landing.Template template = (NotifyGcmMessage.Notification.Landing.Template) NotifyGcmMessage.requireNonNull(activity.template, "Template");
                                    if (!TextUtils.isEmpty(template.top_image_url)) {
                                        logic.contentStreams.put(template.top_image_url, null);
                                    }
                                    if (!TextUtils.isEmpty(template.image_url)) {
                                        logic.contentStreams.put(template.image_url, null);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // FETCH_CONTENT needs no URLs. Any other type throws IllegalArgumentException,
                    // which the inner catch does not take, so the outer catch handles it as a
                    // manager error.
                    case FETCH_CONTENT:
                        break;
                    default:
                        throw new IllegalArgumentException("Type is not supported: " + message.type);
                }
            } catch (NotifyGcmMessage.IllegalContentException e) {
                FileLog.e("NotifyLogic", "Failed to init logic", e);

                ApiEventPlugin eventTracker = logic.eventTrackerLazy.get();
                NotifyGcmMessage logicMessage = logic.logicData.message;
                // metadataString is filled once from metadata and cached on the message, so later
                // reports reuse it.
                if (logicMessage.metadataString == null && logicMessage.metadata != null) {
                    logicMessage.metadataString = logicMessage.metadata.toString();
                }
                // A null send_events_immediately counts as off; only the value 1 selects 5 as the
                // last argument.
                boolean sendImmediately = logicMessage.send_events_immediately != null
                        && logicMessage.send_events_immediately.intValue() == 1;
                eventTracker.trackEvent(
                        "NotifyMessageErrorType",
                        "InitError",
                        logicMessage.metadataString,
                        sendImmediately ? 5 : 1);

                logic.switchState(LogicState.COMPLETED);
            }

            // Runs whether or not the content check failed, so after a content error the logic
            // moves on from COMPLETED to whatever nextState returns.
            logic.switchState(logic.nextState());
            return logic;
        } catch (Exception e) {
            NotifyGcmMessage message = logicData.message;
            if (message.metadataString == null && message.metadata != null) {
                message.metadataString = message.metadata.toString();
            }
            FileLog.e("NotifyManager", e, "Failed to init notify logic %s (%s)", logicData.getKey(), message.metadataString);
            // Uses the manager's own event plugin because the logic may not have been built or
            // injected when the failure happened.
            apiLazy.get().trackEvent(
                    "NotifyMessageErrorType",
                    "ManagerInitError",
                    message.metadataString,
                    1);

            String key = logicData.getKey();
            // The stored record is removed only together with a logic that had been registered.
            if (logics.remove(key) != null) {
                storage.remove(key);
                FileLog.v("NotifyManager", "Notification with id %s removed", key);
            }
            return null;
        }
    }

    /**
     * Handles a pushed message. A null type returns false. NOTIFICATION creates a persisted logic.
     * FETCH_CONTENT returns true and does nothing else. Any other type returns false.
     */
    private boolean handleGcmMessage(NotifyGcmMessage gcmMessage) {
        FileLog.v("NotifyManager", "handle message %s", gcmMessage);

        NotifyGcmMessage.MessageType type;
        try {
            if (gcmMessage.type == null) {
                throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
            }
            type = gcmMessage.type;
        } catch (NotifyGcmMessage.IllegalContentException e) {
            FileLog.d("NotifyManager", "This type %s is not supported", gcmMessage);
            return false;
        }

        switch (type) {
            case NOTIFICATION:
                // A repeated push whose id is already live is ignored and reported as unhandled.
                if (logics.containsKey(gcmMessage.getPushId())) {
                    FileLog.d("NotifyManager", "Notification %s has been already added", gcmMessage);
                    return false;
                }

                NotifyLogicData logicData = new NotifyLogicData(gcmMessage);
                // The record is saved before createLogic so a failed creation can delete it again;
                // the result is true only if a logic was created.
                storage.put(logicData.getKey(), logicData);
                return createLogic(logicData) != null;

            case FETCH_CONTENT:
                return true;

            default:
                FileLog.d("NotifyManager", "This type %s is not supported", gcmMessage);
                return false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // In debug mode the message type is traced in extended form; otherwise nothing is traced.
        switch (MessageBusUtils.getType(msg, "NotifyManager", startConfig.isDebugMode() ? MessageBusUtils.TraceType.EXTENDED : MessageBusUtils.TraceType.NONE)) {
            case NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED: {
                return handleGcmMessage(MessageBusUtils.getArg(msg, NotifyGcmMessage.class));
            }
            // The per-notification cases follow one pattern: read the id, return false if it is
            // empty or has no live logic, otherwise return the result of that logic's
            // handleMessage.
            case NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER: {
                String notificationId = MessageBusUtils.getArg(msg, String.class);
                if (TextUtils.isEmpty(notificationId)) {
                    return false;
                }

                NotifyLogic logic = logics.get(notificationId);
                if (logic == null) {
                    FileLog.e("NotifyManager", "Notification with id %s not found", notificationId);
                    return false;
                }

                return logic.handleMessage(msg);
            }
            case NOTIFY_MANAGER_LANDING_RENDER_FAILED: {
                String notificationId = MessageBusUtils.getArg(msg, String.class);
                if (TextUtils.isEmpty(notificationId)) {
                    return false;
                }

                NotifyLogic logic = logics.get(notificationId);
                if (logic == null) {
                    FileLog.e("NotifyManager", "Notification with id %s not found", notificationId);
                    return false;
                }

                return logic.handleMessage(msg);
            }
            case NOTIFY_MANAGER_LANDING_CLOSED: {
                // These cases carry the id as the notification_id entry of a Bundle argument,
                // while the blocked, render-failed, request-data and state-changed cases pass it
                // as a String argument.
                Bundle payload = MessageBusUtils.getArg(msg, Bundle.class);
                String notificationId = payload.getString("notification_id");

                if (TextUtils.isEmpty(notificationId)) {
                    return false;
                }

                NotifyLogic logic = logics.get(notificationId);
                if (logic == null) {
                    FileLog.e("NotifyManager", "Notification with id %s not found", notificationId);
                    return false;
                }

                return logic.handleMessage(msg);
            }
            case NOTIFY_MANAGER_URL_CLICK_ACTION: {
                Bundle data = MessageBusUtils.getArg(msg, Bundle.class, 0);
                String notificationId = data.getString("notification_id");
                if (TextUtils.isEmpty(notificationId)) {
                    return false;
                }

                NotifyLogic logic = logics.get(notificationId);
                if (logic == null) {
                    FileLog.e("NotifyManager", "Notification with id %s not found", notificationId);
                    return false;
                }

                return logic.handleMessage(msg);
            }
            case NOTIFY_MANAGER_DISMISS_ACTION: {
                Bundle payload = MessageBusUtils.getArg(msg, Bundle.class);
                String notificationId = payload.getString("notification_id");
                // The lookup comes before the empty check; a null id finds no logic and returns
                // false.
                NotifyLogic logic = logics.get(notificationId);
                if (logic == null || TextUtils.isEmpty(notificationId)) {
                    return false;
                }

                // The logic handles the dismissal first. It is then dropped from memory and
                // storage whatever handleMessage returned.
                boolean result = logic.handleMessage(msg);
                if (logics.remove(notificationId) != null) {
                    storage.remove(notificationId);
                    FileLog.v("NotifyManager", "Notification with id %s removed", notificationId);
                }
                return result;
            }
            case NOTIFY_MANAGER_OPEN_ACTION:
            case NOTIFY_MANAGER_BUTTON_ACTION: {
                Bundle payload = MessageBusUtils.getArg(msg, Bundle.class);
                String notificationId = payload.getString("notification_id");

                if (TextUtils.isEmpty(notificationId)) {
                    return false;
                }

                NotifyLogic logic = logics.get(notificationId);
                if (logic == null) {
                    FileLog.e("NotifyManager", "Notification with id %s not found", notificationId);
                    return false;
                }

                return logic.handleMessage(msg);
            }
            case NOTIFY_MANAGER_REQUEST_DATA: {
                String notificationId = MessageBusUtils.getArg(msg, String.class, 0);
                if (TextUtils.isEmpty(notificationId)) {
                    return false;
                }

                NotifyLogic logic = logics.get(notificationId);
                if (logic == null) {
                    FileLog.e("NotifyManager", "Notification with id %s not found", notificationId);
                    return false;
                }

                return logic.handleMessage(msg);
            }
            case SERVER_ACTION_RESULT:
            case SERVER_ACTION_REMOVED:
            case SERVER_ACTION_FAILURE: {
                // With no live logics there is nothing to deliver a server action to, so the
                // result is false.
                if (logics.isEmpty()) {
                    return false;
                }

                boolean result = true;
                // Delivers the message to every logic. The copy lets handlers change the map
                // without breaking the iteration, and &= does not short-circuit. With logics A
                // returning true and B returning false, both run and the result is false.
                for (NotifyLogic logic : new LinkedList<>(logics.values())) {
                    result &= logic.handleMessage(msg);
                }
                return result;
            }
            case NOTIFY_LOGIC_STATE_CHANGED: {
                String notificationId = MessageBusUtils.getArg(msg, String.class);
                // An unknown id is only logged; this case returns true either way.
                NotifyLogic logic = logics.get(notificationId);
                if (logic == null) {
                    FileLog.e("NotifyManager", "Notification with id %s not found", notificationId);
                } else {
                    // update logic in storage
                    NotifyLogicData logicData = logic.logicData;
                    if (logicData.state == null) {
                        logicData.state = LogicState.INITIAL;
                    }

                    // A completed logic is deleted from the map and from storage. Any other state
                    // is written back, so a restart restores the logic in that state.
                    if (logicData.state == LogicState.COMPLETED) {
                        if (logics.remove(notificationId) != null) {
                            storage.remove(notificationId);
                            FileLog.v("NotifyManager", "Notification with id %s removed", notificationId);
                        }
                    } else {
                        // The logic is looked up again before writing, so only a logic that is
                        // still registered is persisted.
                        NotifyLogic logicUpdated = logics.get(notificationId);
                        if (logicUpdated != null) {
                            storage.put(notificationId, logicUpdated.logicData);
                            FileLog.v("NotifyManager", "Notification with id %s updated", notificationId);
                        }
                    }
                }

                return true;
            }
            case API_RESET: {
                // Drops every logic and stored record; the bus subscription made in initialize
                // stays active.
                logics.clear();
                storage.clear();
                return true;
            }
            default: {
                return false;
            }
        }
    }

}
