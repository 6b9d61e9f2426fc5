package ru.pelraro.notify.core.utils;

/**
 * Receives the library's log lines when the host sets it with NotificationFactory.setLogReceiver.
 */
public interface LogReceiver {
    void v(String tag, String message);

    void d(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
