/*
 * Posts a NotificationBase to the system bar. show() first checks that the user allows the app's
 * notifications. It then makes sure the library's default channels, and any group or channel the
 * notification brings, exist. Next it lets the notification fill a NotificationCompat.Builder and
 * posts the result under the notification's tag, using its NotificationId ordinal as the id. If
 * posting is blocked, either by the user's switch or by a SecurityException, the tag goes out on
 * the message bus instead. cancel() removes the tag's notification for each NotificationId kind.
 */
package ru.pelraro.notify.core.ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Posts notifications through NotificationManagerCompat. When the user has turned the app's
 * notifications off, nothing is shown and NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER is posted with
 * the notification's tag.
 */
final class NotificationBarManagerImpl implements NotificationBarManager {
    private static final String TAG = "NotificationBarManager";

    private final Context context;
    private final MessageBus messageBus;
    private final NotificationChannelSettings channelSettings;

    NotificationBarManagerImpl(Context context, MessageBus messageBus, ApiManager apiManager,
                               NotificationChannelSettings channelSettings) {
        this.context = context;
        this.messageBus = messageBus;
        this.channelSettings = channelSettings;
    }

    @Override
    public void show(NotificationBase notification) {
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // This is checked before any channel work, so nothing is registered while the user has
        // notifications switched off; listeners learn from the bus message which tag was dropped.
        if (!manager.areNotificationsEnabled()) {
            FileLog.d(TAG, "notifications are disabled by the user");
            messageBus.post(MessageBusUtils.createOneArg(BusMessageType.NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER,
                    notification.getTag()));
            return;
        }
        // Runs on every show, before the builder refers to getChannelId(). On API 26 and later
        // that channel has to be registered first. Before API 26, createChannels returns at once.
        channelSettings.createChannels(context, manager);
        // The group is registered before the channel, so a channel that names the group finds it
        // already present.
        final NotificationChannelGroup group = notification.getGroup();
        if (group != null) {
            manager.createNotificationChannelGroup(group);
        }
        final NotificationChannel channel = notification.getChannel();
        if (channel != null) {
            manager.createNotificationChannel(channel);
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notification.getChannelId());
        notification.fillBuilder(builder);
        try {
            // The pair (tag, ordinal) identifies the notification. For example, showing another
            // CONTENT notification with tag "a" reuses id 0 and replaces the earlier one.
            manager.notify(notification.getTag(), notification.getId().ordinal(), builder.build());
        } catch (SecurityException e) {
            // No permission to post notifications.
            FileLog.e(TAG, "notification is not allowed", e);
            messageBus.post(MessageBusUtils.createOneArg(BusMessageType.NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER,
                    notification.getTag()));
        }
    }

    @Override
    public void cancel(String tag) {
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Ids are NotificationId ordinals, so cancelling every ordinal under the tag removes
        // whichever kind was shown. With only CONTENT defined, this is one cancel with id 0.
        for (NotificationId id : NotificationId.values()) {
            manager.cancel(tag, id.ordinal());
        }
    }
}
