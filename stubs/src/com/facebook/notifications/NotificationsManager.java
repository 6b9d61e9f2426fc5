// Stand-in for Facebook's in-app notifications library (not served here): a push whose data holds
// a card ("fb_push_card") is shown as a notification that opens the given activity intent, with the
// push data as its extras; the caller's extender finishes the notification first.
package com.facebook.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public final class NotificationsManager {

    private static final String KEY_CARD = "fb_push_card";
    private static final String NOTIFICATION_TAG = "fb_notification_tag";

    public interface NotificationExtender {
        NotificationCompat.Builder extendNotification(NotificationCompat.Builder builder);
    }

    private NotificationsManager() {
    }

    public static boolean canPresentCard(Bundle data) {
        return data != null && data.getString(KEY_CARD) != null;
    }

    public static void presentNotification(Context context, Bundle data, Intent intent, NotificationExtender extender) {
        if (!canPresentCard(data)) {
            return;
        }
        // Repeats of the same card share one notification.
        int id = data.getString(KEY_CARD).hashCode();
        Intent open = new Intent(intent).putExtras(data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String title = data.getString("title");
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(data.getString("text"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder = extender.extendNotification(builder);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_TAG, id, builder.build());
        }
    }
}
