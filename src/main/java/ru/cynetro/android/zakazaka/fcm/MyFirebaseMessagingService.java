/*
 * Receives Firebase Cloud Messaging callbacks. New tokens go to the notification library and to
 * the app's server registration. Each data message is passed to the notification library, then
 * copied into a Bundle so the Facebook notifications library can show it as a card when it
 * recognises one. A chat-type push also triggers a broadcast, and finally a plain notification is
 * built from the push's title and text. The card path and sendNotification share one lazily
 * fetched NotificationManager, and both post on a channel whose ID and name are the app name
 * string.
 */
package ru.cynetro.android.zakazaka.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.facebook.notifications.NotificationsManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.pelraro.libnotify.api.NotificationFactory;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String PUSH_DATA_KEY_TEXT = "text";
    public static final String PUSH_DATA_KEY_TITLE = "title";
    public static final String PUSH_DATA_KEY_FB_PUSH_CARD = "fb_push_card";
    public static final String PUSH_DATA_KEY_FB_NOTIFICATION_TAG = "fb_notification_tag";
    /**
     * Fetched from the system on first use by either posting path and reused afterwards; if the
     * lookup returns null it stays null and nothing is posted.
     */
    private NotificationManager notificationManager;

    @Override
    public void onNewToken(String token) {
        // The library refreshes its own token before the new token is sent to the backend; the
        // cast assumes the running Application is MyApplication.
        NotificationFactory.refreshGcmToken(this);
        if (getApplication() != null) {
            ((MyApplication) getApplication()).sendRegistrationToServer(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null) {
            return;
        }
        String messageFrom = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // Everything below runs only for a non-null data map, so a message without one posts
        // nothing.
        if (data != null) {
            if (messageFrom != null) {
                // The library only receives messages that carry a sender.
                NotificationFactory.deliverGcmMessageIntent(this, messageFrom, data);
            }

            // Stays empty unless the payload has a type key, so untyped pushes skip the chat
            // broadcast below.
            String type = "";

            if (data.size() > 0) {
                Set<Map.Entry<String, String>> entrySet = data.entrySet();
                // Created on the first entry whose key and value are both non-empty, so a payload
                // with only empty values leaves it null and skips the card check.
                Bundle dataBundle = null;
                for (Map.Entry<String, String> entity : entrySet) {
                    if (entity != null && !TextUtils.isEmpty(entity.getKey()) && !TextUtils.isEmpty(entity.getValue())) {
                        if (dataBundle == null) {
                            dataBundle = new Bundle();
                        }
                        dataBundle.putString(entity.getKey(), entity.getValue());
                    }
                }

                if (dataBundle != null) {
                    // Only a payload the Facebook library recognises as a card takes this path;
                    // the plain notification in sendNotification is still attempted afterwards.
                    if (NotificationsManager.canPresentCard(dataBundle)) {
                        // The copy is needed because dataBundle is reassigned in the loop, and the
                        // lambda can only capture an effectively final variable.
                        Bundle finalDataBundle = dataBundle;
                        NotificationsManager.presentNotification(this, dataBundle,
                                new Intent(getApplicationContext(), MainActivity_.class),
                                (builder) -> {
                                    builder.setSmallIcon(R.drawable.push_icon)
                                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                    // Below Android O the customiser only sets the icons and
                                    // returns the builder.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                        String channelId = getString(R.string.app_name);
                                        builder.setChannelId(channelId);
                                        NotificationChannel channel = new NotificationChannel(
                                                channelId,
                                                channelId,
                                                NotificationManager.IMPORTANCE_HIGH);
                                        if (notificationManager == null) {
                                            notificationManager =
                                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        }
                                        if (notificationManager != null) {
                                            // Creating a channel that already exists leaves its
                                            // importance unchanged, so repeating this on every
                                            // push does no harm.
                                            notificationManager.createNotificationChannel(channel);
                                            String fb_push_card = finalDataBundle.getString(PUSH_DATA_KEY_FB_PUSH_CARD);
                                            // The hash of the card string is the notification ID,
                                            // so a repeated card replaces its earlier
                                            // notification, and a missing card maps to 0. These
                                            // notifications carry a tag, so they never collide
                                            // with the untagged ID 0 that sendNotification posts.
                                            int hash = fb_push_card != null ? fb_push_card.hashCode() : 0;
                                            String tag = PUSH_DATA_KEY_FB_NOTIFICATION_TAG;
                                            notificationManager.notify(tag, hash, builder.getNotification());
                                        }
                                    }
                                    return builder;
                                }
                        );
                    }
                }
                if (data.containsKey("type")) {
                    type = data.get("type");
                }
            }

            // Chat messages also wake an open support chat through a broadcast.
            if (!TextUtils.isEmpty(type) && type.equals("chat")) {
                // The intent carries no extras; receivers react only to the action.
                Intent inte = new Intent("ru.cynetro.android.p0961servicebackbroadcast");
                sendBroadcast(inte);
            }
            // Runs for every data message, including ones already shown as a card; it posts
            // nothing unless title or text is present.
            sendNotification(data);
        }
    }

    private void sendNotification(Map<String, String> data) {
        String title = data.get(PUSH_DATA_KEY_TITLE);
        String text = data.get(PUSH_DATA_KEY_TEXT);

        // At least one of title or text must be non-empty; for example, a push with only text
        // posts a notification with a null title.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text)) {
            String channelId = getString(R.string.app_name);
            Intent intent = new Intent(this, MainActivity_.class);
            // openMenuId 0 and the push's type and org_id route MainActivity.handleInent.
            intent.putExtra(MainActivity_.OPEN_MENU_ID_EXTRA, 0).putExtra("type", data.get("type")).putExtra("org_id", data.get("org_id"));
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity_ forward and
            // delivers the extras to it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(this, channelId);
            } else {
                // Before O there are no channels, so the channel-less constructor is used.
                notificationBuilder = new NotificationCompat.Builder(this);
            }
            // The pending intent's fixed request code 0 with FLAG_UPDATE_CURRENT means each new
            // push overwrites the extras left by the previous one; ONE_SHOT lets it fire only
            // once.
            notificationBuilder.setSmallIcon(R.drawable.push_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                    .setChannelId(channelId);

            if (notificationManager == null) {
                notificationManager =
                        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            channelId,
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }

                // The fixed ID 0 makes each plain push replace the previous one, so only the
                // latest stays visible.
                notificationManager.notify(0, notificationBuilder.build());
            }
        }
    }
}
