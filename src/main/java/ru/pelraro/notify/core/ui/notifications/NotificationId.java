package ru.pelraro.notify.core.ui.notifications;

/**
 * Kinds of the library's system notifications; the ordinal is the notification id, the tag tells
 * notifications of one kind apart.
 */
public enum NotificationId {
    CONTENT
}
