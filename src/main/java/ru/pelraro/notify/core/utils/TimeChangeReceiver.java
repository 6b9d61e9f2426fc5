/*
 * Turns system time, date and time-zone broadcasts into internal bus intents and hands them to
 * IntentProcessServiceProcessor, but only once an installation exists for the context.
 */
package ru.pelraro.notify.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.utils.components.BusMessageType;

public class TimeChangeReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "TimeChangeReceiver";
    public static final String TIME_ZONE = "time-zone";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((context != null) && (intent != null) && (intent.getAction() != null)) {
            // Broadcasts that arrive before InternalFactory reports an installation are ignored.
            if (!InternalFactory.hasInstallation(context)) {
                return;
            }

            Intent processIntent = null;
            // Any other action leaves processIntent null, so nothing is started.
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    processIntent = new Intent(BusMessageType.API_DATE_TIME_CHANGED.toString());
                    break;
                case Intent.ACTION_TIMEZONE_CHANGED:
                    processIntent = new Intent(BusMessageType.API_TIME_ZONE_CHANGED.toString());
                    // Copies the time-zone extra under the same key, or null if the broadcast
                    // lacks it.
                    processIntent.putExtra(TIME_ZONE, intent.getStringExtra(TIME_ZONE));
                    break;
            }

            if (processIntent != null) {
                IntentProcessServiceProcessor.start(context, processIntent);
            }
        }
    }
}
