/*
 * Runs IntentProcessService's processing as JobIntentService work, so an intent enqueued here
 * becomes a bus message through the same process() method.
 */
package ru.pelraro.notify.core.utils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * IntentProcessService's work on API 26 and later, where background services cannot be started.
 */
public class IntentProcessJobService extends JobIntentService {
    /**
     * JobIntentService requires every piece of work enqueued for one class to use the same job id.
     */
    private static final int JOB_ID = 0x6c6e6f74;

    public static void enqueueWork(Context context, Intent workIntent) {
        enqueueWork(context, IntentProcessJobService.class, JOB_ID, workIntent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        IntentProcessService.process(this, intent);
    }
}
