package ru.pelraro.notify.core.ui.notifications;

/**
 * Shows and removes the library's notifications in the system bar.
 */
public interface NotificationBarManager {
    void show(NotificationBase notification);

    /**
     * Removes the notifications shown with the tag.
     */
    void cancel(String tag);
}
