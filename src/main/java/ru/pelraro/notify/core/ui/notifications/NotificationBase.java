package ru.pelraro.notify.core.ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

/**
 * A notification the NotificationBarManager shows: the subclass gives its content, channel and
 * alert settings.
 */
public abstract class NotificationBase {
    protected final Context context;

    protected NotificationBase(Context context) {
        this.context = context;
    }

    /**
     * A channel of the notification's own, or null to use getChannelId()'s default channel.
     */
    protected abstract NotificationChannel getChannel();

    protected abstract NotificationChannelGroup getGroup();

    protected abstract int getLedColor();

    protected abstract Uri getSoundUri();

    protected abstract boolean hasSound();

    protected abstract boolean hasLedLight();

    protected abstract boolean hasVibration();

    public abstract NotificationId getId();

    public abstract String getTag();

    /**
     * Milliseconds after which the notification goes away by itself, or null.
     */
    public abstract Long getOngoingTimeout();

    public abstract boolean isOngoing();

    /**
     * A silent notification makes no sound, light or vibration.
     */
    public abstract boolean isSilent();

    /**
     * Whether a notification shown with the same tag alerts again when replaced.
     */
    public abstract boolean shouldReplacePrevious();

    public abstract String getChannelId();

    /**
     * The settings common to all notifications; subclasses add their content after calling this.
     */
    protected void fillBuilder(NotificationCompat.Builder builder) {
        builder.setChannelId(getChannelId());
        builder.setAutoCancel(!isOngoing());
        builder.setOngoing(isOngoing());
        builder.setOnlyAlertOnce(!shouldReplacePrevious());
        builder.setPriority(isSilent() ? NotificationCompat.PRIORITY_LOW : NotificationCompat.PRIORITY_HIGH);
        final Long timeout = getOngoingTimeout();
        if (timeout != null) {
            builder.setTimeoutAfter(timeout);
        }
        if (isSilent()) {
            builder.setSilent(true);
            return;
        }
        int defaults = 0;
        if (hasSound()) {
            builder.setSound(getSoundUri());
        }
        if (hasVibration()) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        if (hasLedLight() && getLedColor() != -1) {
            builder.setLights(getLedColor(), 1000, 1000);
        }
        builder.setDefaults(defaults);
    }
}
