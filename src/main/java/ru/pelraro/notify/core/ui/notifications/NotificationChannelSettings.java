/*
 * Registers the library's two default notification channels from string resources that a subclass
 * supplies. createChannels() reads the id, name and description of a high-importance and a
 * low-importance channel and registers both. The high one gets LED lights when a colour resource
 * is named. NotificationBarManagerImpl calls it before each notification it shows, so it runs many
 * times; registering an existing channel id updates its name and description rather than adding a
 * second channel.
 */
package ru.pelraro.notify.core.ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * String resources of the library's two default channels: high importance for normal and low for
 * silent notifications. The LED colour resource holds the name of a colour resource.
 */
public abstract class NotificationChannelSettings {
    protected NotificationChannelSettings() {
    }

    protected abstract int getHighNotificationIdRes();

    protected abstract int getHighNotificationNameRes();

    protected abstract int getHighNotificationDescriptionRes();

    protected abstract int getLowNotificationIdRes();

    protected abstract int getLowNotificationNameRes();

    protected abstract int getLowNotificationDescriptionRes();

    protected abstract int getLedColorRes();

    /**
     * Creates (or updates) both default channels; before API 26 there are none.
     */
    void createChannels(Context context, NotificationManagerCompat manager) {
        // NotificationChannel exists only from API 26 (O), so earlier systems skip all channel
        // work.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final NotificationChannel high = new NotificationChannel(context.getString(getHighNotificationIdRes()),
                context.getString(getHighNotificationNameRes()), NotificationManager.IMPORTANCE_HIGH);
        high.setDescription(context.getString(getHighNotificationDescriptionRes()));
        final String ledColorName = context.getString(getLedColorRes());
        if (!TextUtils.isEmpty(ledColorName)) {
            // With a null type, getIdentifier expects the name to carry its type, as in
            // "color/accent". A result of 0 means no such resource, and the channel is then left
            // without lights.
            final int colorId = context.getResources().getIdentifier(ledColorName, null, context.getPackageName());
            if (colorId > 0) {
                high.enableLights(true);
                high.setLightColor(ContextCompat.getColor(context, colorId));
            }
        }
        // Lights are set before registering, because once the channel exists the system keeps the
        // user's settings for it.
        manager.createNotificationChannel(high);
        final NotificationChannel low = new NotificationChannel(context.getString(getLowNotificationIdRes()),
                context.getString(getLowNotificationNameRes()), NotificationManager.IMPORTANCE_LOW);
        low.setDescription(context.getString(getLowNotificationDescriptionRes()));
        manager.createNotificationChannel(low);
    }
}
