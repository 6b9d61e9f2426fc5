/*
 * Turns a push message into a platform notification through NotificationBase's hooks. fillBuilder
 * checks that the message is of NOTIFICATION type and has a toast, then fillToast fills in text,
 * icon, color, images, buttons and service intents keyed by the push id. When both public texts
 * are present, a second builder gives the lock-screen version. From Android O, getChannel builds
 * the message's own channel once and caches it, getGroup supplies its group, and getChannelId
 * chooses between that channel and the fixed low and high ids. Sound, LED and vibration follow the
 * message's flags, and only 1 means on.
 */
package ru.pelraro.libnotify.ui.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

import ru.pelraro.libnotify.R;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.notify.core.ui.notifications.NotificationBase;
import ru.pelraro.notify.core.ui.notifications.NotificationId;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;

public final class ContentNotification extends NotificationBase {
    private final NotifyGcmMessage message;
    private final boolean silent;
    private final ImageLoader2 imageLoader;

    /**
     * Set by the first successful getChannel call from O on; it stays null while the message lacks
     * a channel id or name, so later calls try again.
     */
    private NotificationChannel channel;

    public ContentNotification(final Context context, final ImageLoader2 imageLoader, final NotifyGcmMessage message, final boolean silent) {
        super(context);
        this.imageLoader = imageLoader;
        this.message = message;
        this.silent = silent;
    }

    /**
     * Before O channels don't exist, so this returns 0. A null or unrecognized importance throws
     * IllegalArgumentException, which getChannel does not catch, so it escapes from getChannel and
     * from getChannelId for non-silent messages.
     */
    private static int toImportance(NotifyGcmMessage.Notification notification) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        }

        try {
            if(notification.channel_importance == null) {
                throw new NotifyGcmMessage.IllegalContentException("channel_importance (ChannelImpotrance) cannot be null!");
            }
            switch(notification.channel_importance) {
                case DEFAULT:
                    return NotificationManager.IMPORTANCE_DEFAULT;
                case LOW:
                    return NotificationManager.IMPORTANCE_LOW;
                case HIGH:
                    return NotificationManager.IMPORTANCE_HIGH;
                default: {
                    throw new IllegalArgumentException();
                }
            }
        } catch(NotifyGcmMessage.IllegalContentException e) {
            throw new IllegalArgumentException();
        }
    }

    // Ensures the message is a notification message and carries a notification payload
    private NotifyGcmMessage.Notification requireNotification() throws NotifyGcmMessage.IllegalContentException {
        if(message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
            throw new NotifyGcmMessage.IllegalContentException("No notification for type " + message.type);
        }
        NotifyGcmMessage.Notification notification = message.notification;
        if(notification == null) {
            FileLog.e("NotifyGcmMessage", "Notification" + " must be set");
            throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
        }
        return notification;
    }

    /**
     * Fills one builder from the toast. pub swaps in the public title, content and summary, while
     * the ticker, time, icons, images, intents and buttons stay the same, so the public version
     * carries them too. A content exception from a button's text check reaches fillBuilder.
     */
    private void fillToast(final NotificationCompat.Builder builder, final NotifyGcmMessage.Notification.Toast toast, final boolean pub) throws NotifyGcmMessage.IllegalContentException {
        builder.setContentTitle(pub ? toast.public_title : toast.title);
        builder.setContentText(pub ? toast.public_content : toast.content);
        builder.setTicker(toast.content);
        builder.setWhen(message.timestamp);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));

        // Small icon: the toast's icon_name if it names a resource; only when icon_name is empty,
        // the name set in libnotify_resource_icon_id; otherwise the library's default icon. An
        // icon_name that fails to resolve goes straight to the default. getIdentifier returns 0
        // for unknown names, hence the positive check.
        int id = R.drawable.libnotify_default_icon;
        if(!TextUtils.isEmpty(toast.icon_name)) {
            // With no type argument, the name has to carry its type, such as drawable/ic_push.
            int newId = context.getResources().getIdentifier(toast.icon_name, null, context.getPackageName());
            if(newId > 0) {
                id = newId;
            }
            else {
                FileLog.e("ContentNotification", "Resource id %d not found for icon name %s", newId, toast.icon_name);
            }
        }
        else {
            String icon = context.getString(R.string.libnotify_resource_icon_id);
            if(!TextUtils.isEmpty(icon)) {
                int newId = context.getResources().getIdentifier(icon, null, context.getPackageName());
                if(newId > 0) {
                    id = newId;
                }
                else {
                    FileLog.e("ContentNotification", "Resource id %d not found for icon name (from resources) %s", newId, icon);
                }
            }
        }
        builder.setSmallIcon(id);

        // Accent color: the parsed toast color, or else the color resource named by
        // libnotify_resource_color_id; when neither gives a color, setColor is skipped.
        Integer accentColor = NotifyGcmMessage.parseColor(toast.accent_color);
        if(accentColor == null) {
            String color = context.getString(R.string.libnotify_resource_color_id);
            if(!TextUtils.isEmpty(color)) {
                int newId = context.getResources().getIdentifier(color, null, context.getPackageName());
                if(newId > 0) {
                    accentColor = ContextCompat.getColor(context, newId);
                }
                else {
                    FileLog.e("ContentNotification", "Color id %d not found for color name (from resources) %s", newId, color);
                }
            }
        }

        if(accentColor != null) {
            builder.setColor(accentColor);
        }

        // Dismiss and open both go through service intents tagged with a bus action name, with the
        // push id stored under notification_id.
        ServiceIntentBuilder dismissIntentBuilder = new ServiceIntentBuilder(context, BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION.toString());
        dismissIntentBuilder.putExtra("notification_id", message.getPushId());
        builder.setDeleteIntent(dismissIntentBuilder.build());
        ServiceIntentBuilder openIntentBuilder = new ServiceIntentBuilder(context, BusMessageType.NOTIFY_MANAGER_OPEN_ACTION.toString());
        openIntentBuilder.putExtra("notification_id", message.getPushId());
        builder.setContentIntent(openIntentBuilder.build());

        //Load and set large & big image notification
        if(!TextUtils.isEmpty(TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url)) {
            try {
                builder.setLargeIcon(imageLoader.loadImage(TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url));
            } catch(IOException exc) {
                FileLog.e("ContentNotification", "Failed to show image small image.", exc);
            }
        }
        // With a big image, the expanded view shows the picture with the summary text, and the
        // large-icon image is loaded again for the expanded header. Any IOException drops this
        // style and falls back to the big-text style.
        if(!TextUtils.isEmpty(toast.big_image_url)) {
            try {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                if(!TextUtils.isEmpty(TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url)) {
                    Bitmap image = imageLoader.loadImage(TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url);
                    int width = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                    int height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
                    // createScaledBitmap forces the exact size and does not keep the aspect ratio.
                    // With a 64 x 64 limit, a 200 x 100 image becomes 64 x 64, while a 50 x 50 one
                    // is kept as it is.
                    if((image.getWidth() > width) || (image.getHeight() > height)) {
                        FileLog.v("ContentNotification", "Downscale image to %s %d x %d", TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url, width, height);
                        image = Bitmap.createScaledBitmap(image, width, height, false);
                    }
                    style.bigLargeIcon(image);
                }
                style.bigPicture(imageLoader.loadImage(toast.big_image_url));
                style.setSummaryText(pub ? toast.public_content : toast.content);
                builder.setStyle(style);
            } catch(IOException exc) {
                FileLog.e("ContentNotification", "Failed to show image notification. Fallback to text.", exc);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(TextUtils.isEmpty(toast.big_content) ? toast.content : toast.big_content));
            }
        } else {
            // The expanded text is big_content, or content when big_content is empty.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(TextUtils.isEmpty(toast.big_content) ? toast.content : toast.big_content));
        }

        // A null button array counts as empty. Each button gets its own service intent carrying
        // the push id and button_index set to its position, 0 for the first.
        NotifyGcmMessage.Notification.Button[] buttons = toast.buttons == null ? NotifyGcmMessage.emptyButtons() : toast.buttons;
        for(int i = 0; i < buttons.length; i++) {
            ServiceIntentBuilder buttonIntentBuilder = new ServiceIntentBuilder(context, BusMessageType.NOTIFY_MANAGER_BUTTON_ACTION.toString());
            buttonIntentBuilder.putExtra("notification_id", message.getPushId());
            buttonIntentBuilder.putExtra("button_index", i);
            final PendingIntent pendingIntent = buttonIntentBuilder.build();
            NotifyGcmMessage.Notification.Button button = buttons[i];
            // Reset for each button so that a previous button's icon doesn't carry over; an empty
            // or unresolved icon_name keeps the default.
            id = R.drawable.libnotify_default_icon;
            if(!TextUtils.isEmpty(button.icon_name)) {
                int newId = context.getResources().getIdentifier(button.icon_name, null, context.getPackageName());
                if(newId > 0) {
                    id = newId;
                }
            }
            builder.addAction(id, NotifyGcmMessage.requireNotEmpty(button.text, "Text"), pendingIntent);
        }
    }

    @Override
    protected final void fillBuilder(NotificationCompat.Builder builder) {
        super.fillBuilder(builder);

        try {
            NotifyGcmMessage.Notification.Toast toast = (NotifyGcmMessage.Notification.Toast) NotifyGcmMessage.requireNonNull(requireNotification().toast, "Toast");
            boolean publicIsSet = !TextUtils.isEmpty(toast.public_content) && !TextUtils.isEmpty(toast.public_title);
            fillToast(builder, toast, false);
            if(publicIsSet) {
                String channelId = context.getString(isSilent() ? R.string.libnotify_low_notification_id : R.string.libnotify_high_notification_id);
                NotificationCompat.Builder builderPublic = new NotificationCompat.Builder(context, channelId);
                fillToast(builderPublic, toast, true);
                builder.setPublicVersion(builderPublic.build());
            }
        } catch(NotifyGcmMessage.IllegalContentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected final NotificationChannel getChannel() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        if(channel == null) {
            try {
                NotifyGcmMessage.Notification notification = requireNotification();
                if(TextUtils.isEmpty(notification.channel_id) || TextUtils.isEmpty(notification.channel_name)) {
                    return null;
                }
                NotificationChannel newChannel = new NotificationChannel(notification.channel_id,
                        notification.channel_name,
                        toImportance(notification));
                newChannel.setDescription(notification.channel_description);
                // Lights are enabled only when the LED is requested and the message carries a
                // parseable color.
                if(hasLedLight() && NotifyGcmMessage.parseColor(notification.led_color) != null) {
                    newChannel.enableLights(true);
                    newChannel.setLightColor(getLedColor());
                }
                else {
                    newChannel.enableLights(false);
                }
                // Vibration uses a fixed pattern: a 500 ms wait, then 500 ms of vibration.
                if(hasVibration()) {
                    newChannel.enableVibration(true);
                    newChannel.setVibrationPattern(new long[]{500, 500});
                }
                else {
                    newChannel.enableVibration(false);
                }
                // Without sound the channel drops to low importance, whatever the message asked
                // for, replacing the value from toImportance.
                if(!hasSound()) {
                    newChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                }
                // The group is set under the same rule getGroup uses to create it: both the group
                // id and the group name are present.
                if(!TextUtils.isEmpty(notification.group_id)
                        && !TextUtils.isEmpty(notification.group_name)) {
                    newChannel.setGroup(notification.group_id);
                }
                channel = newChannel;
            } catch(NotifyGcmMessage.IllegalContentException e) {
                FileLog.e("ContentNotification", "Failed to build notification channel", e);
                return null;
            }
        }
        return channel;
    }

    @Override
    protected final NotificationChannelGroup getGroup() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        try {
            NotifyGcmMessage.Notification notification = requireNotification();
            if(TextUtils.isEmpty(notification.group_id)
                    || TextUtils.isEmpty(notification.group_name)) {
                return null;
            }
            return new NotificationChannelGroup(notification.group_id, notification.group_name);
        } catch(NotifyGcmMessage.IllegalContentException e) {
            FileLog.e("ContentNotification", "Failed to build notification channel group", e);
            return null;
        }
    }

    @Override
    protected final int getLedColor() {
        try {
            Integer color = NotifyGcmMessage.parseColor(requireNotification().led_color);
            return color != null ? color : -1;
        } catch(NotifyGcmMessage.IllegalContentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected final Uri getSoundUri() {
        String sound = context.getString(R.string.libnotify_resource_sound);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if(!TextUtils.isEmpty(sound)) {
            int resourceId = context.getResources().getIdentifier(sound, null, context.getPackageName());
            if(resourceId > 0) {
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourcePackageName(resourceId) + '/' + context.getResources().getResourceTypeName(resourceId) + '/' + context.getResources().getResourceEntryName(resourceId));
            }
            else {
                FileLog.e("ContentNotification", "Sound id %d not found for sound name (from resources) %s", resourceId, sound);
            }
        }

        return uri;
    }

    @Override
    public final NotificationId getId() {
        return NotificationId.CONTENT;
    }

    @Override
    public final String getTag() {
        return message.getPushId();
    }

    /**
     * Content notifications have no ongoing timeout, are never ongoing and don't replace earlier
     * ones.
     */
    @Override
    public final Long getOngoingTimeout() {
        return null;
    }

    @Override
    public final boolean isOngoing() {
        return false;
    }

    @Override
    public final boolean isSilent() {
        return silent;
    }

    @Override
    public final boolean shouldReplacePrevious() {
        return false;
    }

    @Override
    public final String getChannelId() {
        int channelTitleId;
        if(isSilent()) {
            channelTitleId = R.string.libnotify_low_notification_id;
        }
        else {
            channelTitleId = R.string.libnotify_high_notification_id;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = getChannel();
                if((channel != null) && !TextUtils.isEmpty(channel.getId())) {
                    return channel.getId();
                }
            }
        }
        return context.getString(channelTitleId);
    }

    @Override
    protected final boolean hasSound() {
        try {
            NotifyGcmMessage.Notification notification = requireNotification();
            return (notification.use_sound != null)
                    && (notification.use_sound == 1);
        } catch(NotifyGcmMessage.IllegalContentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected final boolean hasLedLight() {
        try {
            NotifyGcmMessage.Notification notification = requireNotification();
            return (notification.use_led != null)
                    && (notification.use_led == 1);
        } catch(NotifyGcmMessage.IllegalContentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected final boolean hasVibration() {
        try {
            NotifyGcmMessage.Notification notification = requireNotification();
            return (notification.use_vibration != null)
                    && (notification.use_vibration == 1);
        } catch(NotifyGcmMessage.IllegalContentException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
