/*
 * Names the device and app facts that InstanceDataImpl reports: eight are read through
 * getStringProperty and four through getIntProperty.
 */
package ru.pelraro.notify.core.storage;

/**
 * Names of the facts InstanceData reports.
 */
public final class InstanceConfig {
    public enum PropertyType {
        SYSTEM_ID,
        OS_VERSION,
        APP_VERSION,
        ADVERTISING_ID,
        CORE_COUNT,
        RAM_SIZE,
        SCREEN_WIDTH,
        SCREEN_HEIGHT,
        DEVICE_TYPE,
        DEVICE_NAME,
        DEVICE_VENDOR,
        TIME_ZONE
    }

    private InstanceConfig() {
    }
}
