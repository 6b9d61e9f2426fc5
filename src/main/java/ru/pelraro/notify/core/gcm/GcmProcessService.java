/*
 * Entry points that the host's push receiver calls for each incoming push, in both Bundle and Map
 * form. checkLibnotifyMessage decides whether a push belongs to the library: it needs a non-empty
 * MESSAGE_DATA_KEY value, and InternalFactory.checkServerId must accept the sender. processMessage
 * posts GCM_MESSAGE_RECEIVED with the sender and the raw payload string. refreshToken posts
 * GCM_REFRESH_TOKEN, which GcmRegistrarImpl answers by fetching a new token.
 */
package ru.pelraro.notify.core.gcm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.GCMTokenCheckType;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Hands push messages and token refreshes from the host's push service to the library's bus.
 * A library push carries its JSON payload under the data key {@link #MESSAGE_DATA_KEY}.
 */
public final class GcmProcessService {
    private static final String TAG = "GcmProcessService";

    /**
     * The push data key whose value is the library's message JSON.
     */
    public static final String MESSAGE_DATA_KEY = "libnotify_message";

    private GcmProcessService() {
    }

    public static boolean checkLibnotifyMessage(Context context, String from, Bundle extras) {
        return extras != null && isLibnotifyMessage(context, from, extras.getString(MESSAGE_DATA_KEY));
    }

    public static boolean checkLibnotifyMessage(Context context, String from, Map<String, String> data) {
        return data != null && isLibnotifyMessage(context, from, data.get(MESSAGE_DATA_KEY));
    }

    private static boolean isLibnotifyMessage(Context context, String from, String payload) {
        // The payload is checked first, so checkServerId is never called for a push that has no
        // library payload.
        return !TextUtils.isEmpty(payload) && InternalFactory.checkServerId(context, from);
    }

    public static void processMessage(Context context, String from, Bundle extras) {
        // processMessage does not check the sender itself. It only requires that a payload be
        // present, and a null Bundle counts as no payload.
        post(context, from, extras == null ? null : extras.getString(MESSAGE_DATA_KEY));
    }

    public static void processMessage(Context context, String from, Map<String, String> data) {
        post(context, from, data == null ? null : data.get(MESSAGE_DATA_KEY));
    }

    private static void post(Context context, String from, String payload) {
        if (TextUtils.isEmpty(payload)) {
            FileLog.d(TAG, "message from %s has no %s", from, MESSAGE_DATA_KEY);
            return;
        }
        // The sender and the payload travel as one Object array in that order, with the payload
        // still unparsed JSON text.
        InternalFactory.post(context, MessageBusUtils.createMultipleArgs(
                BusMessageType.GCM_MESSAGE_RECEIVED, new Object[]{from, payload}));
    }

    public static void refreshToken(Context context) {
        final Bundle extras = new Bundle();
        // GCMTokenCheckType.ONCE is sent by its enum name. GcmRegistrarImpl's handler checks only
        // the message type and never reads this Bundle.
        extras.putString("gcm_token_check_type", GCMTokenCheckType.ONCE.name());
        InternalFactory.post(context, MessageBusUtils.createOneArg(BusMessageType.GCM_REFRESH_TOKEN, extras));
    }
}
