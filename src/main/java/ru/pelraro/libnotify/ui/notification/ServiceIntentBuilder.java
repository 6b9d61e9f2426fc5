package ru.pelraro.libnotify.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.notify.core.utils.AlarmReceiver;
import ru.pelraro.notify.core.utils.Utils;

/**
 * Builds the PendingIntent of a notification action. The action is a BusMessageType name; the
 * library's receiver (AlarmReceiver) turns the broadcast into that bus message with the extras as
 * its Bundle. A broadcast is used because a service may not be started from the background on
 * API 26 and later.
 */
final class ServiceIntentBuilder {
    private final Context context;
    private final String action;
    private final Bundle extras = new Bundle();

    ServiceIntentBuilder(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    ServiceIntentBuilder putExtra(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    ServiceIntentBuilder putExtra(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    /**
     * Each action and extras set gets its own request code, so the intents of different
     * notifications and buttons do not replace each other.
     */
    PendingIntent build() {
        final Intent intent = new Intent(context, AlarmReceiver.class).setAction(action).putExtras(extras);
        final int requestCode = (action + Utils.bundleToString(extras)).hashCode();
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
