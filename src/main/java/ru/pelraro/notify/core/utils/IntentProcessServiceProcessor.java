/*
 * Dispatches a work Intent: from Android O onward it is enqueued through IntentProcessJobService,
 * and on older versions IntentProcessService is started directly.
 */
package ru.pelraro.notify.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class IntentProcessServiceProcessor {

    public static void start(Context context, Intent workIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentProcessJobService.enqueueWork(context, workIntent);
        } else {
            IntentProcessService.start(context, workIntent);
        }
    }
}
