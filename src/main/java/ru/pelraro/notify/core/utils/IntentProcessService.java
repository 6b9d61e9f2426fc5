/*
 * Turns an intent whose action names a BusMessageType into that bus message, carrying the intent's
 * extras as its argument. start() hands the intent to this IntentService, which handles intents
 * one at a time on its worker thread. IntentProcessJobService calls the same process() method for
 * its work.
 */
package ru.pelraro.notify.core.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Posts the bus message named by an intent's action, with its extras, off the caller's thread
 * (used before API 26; IntentProcessJobService from then on).
 */
public class IntentProcessService extends IntentService {
    private static final String TAG = "IntentProcessService";

    public IntentProcessService() {
        super(TAG);
    }

    public static void start(Context context, Intent workIntent) {
        // setClass points the caller's own intent object at this service, so that intent is
        // changed by this call.
        workIntent.setClass(context, IntentProcessService.class);
        context.startService(workIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        process(this, intent);
    }

    static void process(Context context, Intent intent) {
        // Null intents and intents without an action are ignored, since neither names a message.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        try {
            final BusMessageType type = BusMessageType.valueOf(intent.getAction());
            final Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            InternalFactory.post(context, MessageBusUtils.createOneArg(type, extras));
        } catch (IllegalArgumentException e) {
            FileLog.e(TAG, "Unknown action %s", intent.getAction());
        }
    }
}
