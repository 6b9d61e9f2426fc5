/*
 * Receives push payloads posted on the message bus, filters them and dispatches the ones that
 * pass. handleMessage accepts only GCM_MESSAGE_RECEIVED messages whose first argument equals the
 * configured server id, and parses the second argument as JSON into a NotifyGcmMessage. The
 * message then goes through four drop checks in this order: missing push id, foreign instance id,
 * already-seen push id and expired TTL. Each drop and each delivery is tracked through the event
 * plugin and, when the message calls for it, reported back with a push status request run on the
 * executor. Delivered messages are routed by type to a settings refresh, a bus post for
 * notifications or an application broadcast for direct pushes, and nothing arrives until
 * initialize has registered the handler on the bus.
 */
package ru.pelraro.libnotify.gcm;

import android.os.Message;
import android.text.TextUtils;

import dagger.Lazy;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.inject.Inject;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.libnotify.api.NotifyResourceParams;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Direct;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.IllegalContentException;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.MessageType;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification;
import ru.pelraro.libnotify.requests.RequestFactory;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.requests.Utils;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.utils.DebugUtils;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;
import ru.pelraro.notify.core.utils.json.JsonParseException;
import ru.pelraro.notify.core.utils.json.JsonParser;

public final class NotifyGcmHandler implements GcmApiPlugin, MessageHandler {
    private static final String TAG = "NotifyGcmHandler";

    // push ids already seen, used to drop duplicates
    private final HashSet<String> processedIds = new HashSet<String>();

    private final MessageBus messageBus;
    private final NotifyResourceParams serverSettings;
    private final ApiEventPlugin statusLogger;
    /**
     * These four are wrapped in Lazy, so they are resolved on their first get() inside
     * handleMessage rather than when the handler is constructed.
     */
    private final Lazy<InstanceData> instanceData;
    private final Lazy<NotificationPreferences> expirationChecker;
    private final Lazy<ActionExecutor> executor;
    private final Lazy<RequestFactory> requestFactory;

    @Inject
    NotifyGcmHandler(final MessageBus messageBus,
                     final NotifyResourceParams serverSettings,
                     final ApiEventPlugin statusLogger,
                     final Lazy<InstanceData> instanceData,
                     final Lazy<NotificationPreferences> expirationChecker,
                     final Lazy<ActionExecutor> executor,
                     final Lazy<RequestFactory> requestFactory) {
        this.messageBus = messageBus;
        this.serverSettings = serverSettings;
        this.statusLogger = statusLogger;
        this.instanceData = instanceData;
        this.expirationChecker = expirationChecker;
        this.executor = executor;
        this.requestFactory = requestFactory;
    }

    @Override
    public void initialize() {
        // Subscribes to the single type GCM_MESSAGE_RECEIVED; until this runs, the bus holds no
        // registration for this handler.
        messageBus.register(Collections.singletonList(BusMessageType.GCM_MESSAGE_RECEIVED),
                this);
    }

    /**
     * A status reply is owed for every DIRECT push, and for any other type whose
     * push_status_required equals 1. If getType throws because the type is missing, the error is
     * logged and the result rests on the field alone. For example, a PING with
     * push_status_required 1 gives true, while one with the field null gives false, since
     * Integer.equals(null) is false.
     */
    private static boolean isStatusRequired(final NotifyGcmMessage message) {
        boolean isStatusRequired = false;
        try {
            isStatusRequired = message.getType() == MessageType.DIRECT;
        } catch (IllegalContentException e) {
            FileLog.e(TAG, e, "Api push type cannot be null", message);
        }
        return isStatusRequired || Integer.valueOf(1).equals(message.push_status_required);
    }

    @Override
    public boolean handleMessage(final Message message) {
        // Bus messages of any other type fall out of the switch and the method returns false.
        final BusMessageType type = MessageBusUtils.getType(message, TAG);
        switch (type) {
            case GCM_MESSAGE_RECEIVED:
                final String serverId = MessageBusUtils.getArg(message, String.class, 0);
                // A push for another server id also reaches the final return false. Once the id
                // matches, every path returns true, including parse and format failures.
                if (serverSettings.getServerId().equals(serverId)) {
                    final String payload = MessageBusUtils.getArg(message, String.class, 1);
                    FileLog.v(TAG, "gcm message received: %s", payload);

                    try {
                        // A malformed payload throws JsonParseException here, and the catch below
                        // tracks it as JsonError.
                        final NotifyGcmMessage parsedMessage = JsonParser.fromJson(payload, NotifyGcmMessage.class);

                        // caseHandled is reset before each check. A check that fires tracks its
                        // reason, sends a status request if isStatusRequired says so and returns
                        // true, so each later check runs only when all earlier ones passed.
                        boolean caseHandled = false;
                        String trackMessage = null;

                        if (TextUtils.isEmpty(parsedMessage.getPushId())) {
                            caseHandled = true;
                            trackMessage = "EmptyMeta";
                            // Unlike the later checks, this event is tracked with null metadata
                            // and the fixed value 5, whatever isImmediate returns.
                            statusLogger.trackEvent("PushStatus", "EmptyMeta", null, 5);
                            if (isStatusRequired(parsedMessage)) {
                                // The status request carries the message metadata, the reason
                                // string and a delay that the preferences compute from the current
                                // time, and it is handed to the executor through
                                // Utils.safeExecute.
                                Utils.safeExecute(TAG, executor.get(),
                                        requestFactory.get().createPushStatusRequest(parsedMessage.getMetadata(), "EmptyMeta",
                                                expirationChecker.get().getDelay(System.currentTimeMillis())));
                            }
                        }

                        if (caseHandled) {
                            FileLog.e(TAG, "notification with empty id");
                            return true;
                        }

                        caseHandled = false;

                        // An empty instance_id in the payload matches any installation; only a
                        // non-empty id that differs from the local instance id drops the message.
                        // For example, instance_id "" passes, while "a" against a local id "b" is
                        // dropped as InstanceNotMatched.
                        if (!TextUtils.isEmpty(parsedMessage.instance_id) &&
                                !TextUtils.equals(parsedMessage.instance_id, instanceData.get().getId())) {
                            caseHandled = true;
                            trackMessage = "InstanceNotMatched";
                            statusLogger.trackEvent("PushStatus", "InstanceNotMatched", parsedMessage.getMetadata(),
                                    parsedMessage.isImmediate() ? 5 : 1);
                            if (isStatusRequired(parsedMessage)) {
                                Utils.safeExecute(TAG, executor.get(),
                                        requestFactory.get().createPushStatusRequest(parsedMessage.getMetadata(), trackMessage,
                                                expirationChecker.get().getDelay(System.currentTimeMillis())));
                            }
                        }

                        if (caseHandled) {
                            FileLog.e(TAG, "notification with not matched instance id");
                            return true;
                        }

                        caseHandled = false;

                        // HashSet.add returns false when the id is already present. The first
                        // arrival of an id is therefore recorded and passes, and each later
                        // arrival with the same id is tracked as Duplicate.
                        if (!processedIds.add(parsedMessage.getPushId())) {
                            caseHandled = true;
                            trackMessage = "Duplicate";
                            statusLogger.trackEvent("PushStatus", "Duplicate", parsedMessage.getMetadata(),
                                    parsedMessage.isImmediate() ? 5 : 1);
                            if (isStatusRequired(parsedMessage)) {
                                Utils.safeExecute(TAG, executor.get(),
                                        requestFactory.get().createPushStatusRequest(parsedMessage.getMetadata(), trackMessage,
                                                expirationChecker.get().getDelay(System.currentTimeMillis())));
                            }
                        }

                        if (caseHandled) {
                            FileLog.d(TAG, "notification dropped as a duplicate");
                            return true;
                        }

                        caseHandled = false;

                        // A null TTL skips the expiry check entirely; otherwise isWithinRange
                        // decides from issue_time and the TTL whether the message is still valid.
                        if (parsedMessage.getTtl() != null &&
                                !expirationChecker.get().isWithinRange(parsedMessage.issue_time, parsedMessage.getTtl())) {
                            caseHandled = true;
                            trackMessage = "TtlExpired";
                            statusLogger.trackEvent("PushStatus", "TtlExpired", parsedMessage.getMetadata(),
                                    parsedMessage.isImmediate() ? 5 : 1);
                            if (isStatusRequired(parsedMessage)) {
                                Utils.safeExecute(TAG, executor.get(),
                                        requestFactory.get().createPushStatusRequest(parsedMessage.getMetadata(), trackMessage,
                                                expirationChecker.get().getDelay(System.currentTimeMillis())));
                            }
                        }

                        if (caseHandled) {
                            FileLog.e(TAG, "notification ttl expired");
                            return true;
                        }

                        // The local receipt time is stamped only after every drop check has
                        // passed, so only delivered messages carry it.
                        parsedMessage.timestamp = System.currentTimeMillis();

                        // Delivered is reported for every message that reaches this point, before
                        // dispatch by type. A later exception in a type branch is therefore
                        // counted as delivered and also tracked as an error by the catch blocks.
                        final Map<String, Object> metrics = new HashMap<String, Object>();
                        metrics.put("PushReceivedType", parsedMessage.getType());
                        metrics.put("PushStatus", "Delivered");
                        statusLogger.reportParams(metrics, parsedMessage.getMetadata(),
                                parsedMessage.isImmediate() ? 5 : 1);

                        // getType is called again for dispatch, and a type with no case here
                        // throws IllegalArgumentException, which the Throwable catch tracks as
                        // GeneralError.
                        switch (parsedMessage.getType()) {
                            case PING:
                                FileLog.v(TAG, "process ping message: %s", payload);
                                statusLogger.trackEvent("PushStatus", "PingReceived",
                                        parsedMessage.getMetadata(),
                                        parsedMessage.isImmediate() ? 5 : 1);
                                // A ping posts a request for an immediate settings update on the
                                // bus, with a null argument.
                                messageBus.post(MessageBusUtils.createOneArg(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_NOW, null));
                                break;
                            case FETCH_CONTENT:
                                break;
                            case NOTIFICATION:
                                FileLog.v(TAG, "process notification");

                                if (parsedMessage.getType() != MessageType.NOTIFICATION) {
                                    throw new IllegalContentException("No notification for type " + parsedMessage.getType());
                                }

                                // Each require call guards one level of the nested notification
                                // structure; the landing is then chosen by
                                // Notification.resolveLanding from the toast's landing field and
                                // the landing map.
                                final Notification notification = NotifyGcmMessage.requireSet(
                                        parsedMessage.notification,
                                        "Notification");
                                final Notification.Toast toast =
                                        (Notification.Toast) NotifyGcmMessage.requireNonNull(notification.toast, "Toast");
                                final Map<String, Notification.Landing> landingParams =
                                        NotifyGcmMessage.requireNonNull(notification.landing, "LandingMap");
                                final Notification.Landing landing = Notification.resolveLanding(toast.landing, landingParams);

                                statusLogger.trackEvent("PushReceivedLandingType", landing.type,
                                        parsedMessage.getMetadata(),
                                        parsedMessage.isImmediate() ? 5 : 1);
                                // For this type the condition gives the same result as
                                // isStatusRequired, because the type is not DIRECT.
                                if (Integer.valueOf(1).equals(parsedMessage.push_status_required)) {
                                    Utils.safeExecute(TAG, executor.get(),
                                            requestFactory.get().createPushStatusRequest(parsedMessage.getMetadata(), "Delivered",
                                                    expirationChecker.get().getDelay(System.currentTimeMillis())));
                                }

                                // Subscribers receive the parsed message itself, with its receipt
                                // timestamp already set.
                                messageBus.post(MessageBusUtils.createOneArg(
                                        BusMessageType.NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED,
                                        parsedMessage));
                                break;
                            case DIRECT:
                                FileLog.v(TAG, "process direct push");

                                if (parsedMessage.getType() != MessageType.DIRECT) {
                                    throw new IllegalContentException("No direct for type " + parsedMessage.getType());
                                }

                                final Direct directModel = NotifyGcmMessage.requireSet(parsedMessage.direct, "Direct");
                                final Map<String, String> params = new HashMap<String, String>();
                                // The broadcast extras carry the direct content and the push id
                                // under these fixed keys.
                                params.put("direct_push_payload", NotifyGcmMessage.requireSet(directModel.content, "Content"));
                                params.put("direct_push_id", parsedMessage.getPushId());

                                // The boolean result only chooses Handled or Unhandled for
                                // tracking; the status request below is sent either way.
                                final boolean handled = instanceData.get().sendApplicationBroadcast("ru.pelraro.libnotify.direct_push", params);
                                FileLog.d(TAG, "direct push handled result: %s", handled);
                                statusLogger.trackEvent("DirectPushStatus", handled ? "Handled" : "Unhandled",
                                        parsedMessage.getMetadata(),
                                        parsedMessage.isImmediate() ? 5 : 1);
                                // Direct pushes send Delivered whatever push_status_required
                                // holds, just as isStatusRequired returns true for every DIRECT
                                // message.
                                Utils.safeExecute(TAG, executor.get(),
                                        requestFactory.get().createPushStatusRequest(parsedMessage.getMetadata(), "Delivered",
                                                expirationChecker.get().getDelay(System.currentTimeMillis())));
                                break;
                            default:
                                throw new IllegalArgumentException("unexpected message type " + parsedMessage.getType());
                        }
                        return true;
                    } catch (final IllegalContentException e) {
                        FileLog.e(TAG, "failed to process server notification with illegal format", e);
                        statusLogger.trackEvent("PushStatus", "FormatError", null, 5);
                    } catch (final JsonParseException e) {
                        FileLog.e(TAG, "failed to process server notification with unexpected json", e);
                        statusLogger.trackEvent("PushStatus", "JsonError", null, 5);
                    } catch (final Throwable e) {
                        DebugUtils.safeThrow(TAG, "failed to process server notification", e);
                        statusLogger.trackEvent("PushStatus", "GeneralError", null, 5);
                    }
                    return true;
                }
        }
        return false;
    }
}
