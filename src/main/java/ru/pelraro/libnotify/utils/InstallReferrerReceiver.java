/*
 * Forwards an install referrer broadcast into the app's internal processing. It reads the
 * "referrer" string extra and ignores a null context or intent and an empty referrer. It then logs
 * the value and starts IntentProcessServiceProcessor with a new intent carrying it under
 * "install_referrer".
 */
package ru.pelraro.libnotify.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.IntentProcessServiceProcessor;
import ru.pelraro.notify.core.utils.components.BusMessageType;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;

        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) return;

        FileLog.v("InstallReferrerReceiver", "install referrer received: %s", referrer);
        // The action is the enum constant's name string, so handlers must match on
        // BusMessageType.INSTALL_REFERRER_RECEIVED.name().
        Intent appIntent = new Intent(BusMessageType.INSTALL_REFERRER_RECEIVED.name());
        appIntent.putExtra("install_referrer", referrer);
        IntentProcessServiceProcessor.start(context, appIntent);
    }
}
