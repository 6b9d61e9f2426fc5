/*
 * Supplies the base NotificationChannelSettings with this library's string resource IDs for a high
 * and a low priority notification channel, each with an id, a name and a description, plus one for
 * the LED color. Every override only returns a resource constant, and how those are resolved is
 * left to the base class. The package-private constructor is marked for injection, so instances
 * come from the dependency graph or from the factory in this package.
 */
package ru.pelraro.libnotify.utils;

import javax.inject.Inject;

import ru.pelraro.libnotify.R;
import ru.pelraro.notify.core.ui.notifications.NotificationChannelSettings;

public final class LibnotifyChannelSettings extends NotificationChannelSettings {

    @Inject
    LibnotifyChannelSettings() {
    }

    @Override
    protected final int getHighNotificationDescriptionRes() {
        return R.string.libnotify_high_notification_description;
    }

    @Override
    protected final int getHighNotificationIdRes() {
        return R.string.libnotify_high_notification_id;
    }

    @Override
    protected final int getHighNotificationNameRes() {
        return R.string.libnotify_high_notification_name;
    }

    @Override
    protected final int getLedColorRes() {
        // The LED color is given as a string resource, not a color resource.
        return R.string.libnotify_resource_led_color_id;
    }

    @Override
    protected final int getLowNotificationDescriptionRes() {
        return R.string.libnotify_low_notification_description;
    }

    @Override
    protected final int getLowNotificationIdRes() {
        return R.string.libnotify_low_notification_id;
    }

    @Override
    protected final int getLowNotificationNameRes() {
        return R.string.libnotify_low_notification_name;
    }
}
