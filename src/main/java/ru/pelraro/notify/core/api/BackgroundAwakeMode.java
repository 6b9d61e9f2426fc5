package ru.pelraro.notify.core.api;

/**
 * Whether the library's alarms may wake the device.
 */
public enum BackgroundAwakeMode {
    /**
     * Alarms wake the device (the default).
     */
    ENABLED,
    /**
     * Alarms wait until the device is awake anyway.
     */
    DISABLED
}
