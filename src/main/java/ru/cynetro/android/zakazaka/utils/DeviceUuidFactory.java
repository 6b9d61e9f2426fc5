/*
 * Hands out one process-wide UUID. The first constructor call fills the static field under a class
 * lock with a second null check, using the device id from UserInfo or a random UUID when that id
 * is empty.
 */
package ru.cynetro.android.zakazaka.utils;

import android.text.TextUtils;

import java.util.UUID;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Return a unique ID that identifies the current device
 */
public class DeviceUuidFactory {

    private static UUID uuid;

    public DeviceUuidFactory() {
        if( uuid == null ) {
            synchronized (DeviceUuidFactory.class) {
                if( uuid == null) {
                    String devUuid = new UserInfo().getDeviceId();

                    if (!TextUtils.isEmpty(devUuid)) {
                        // UUID.fromString throws IllegalArgumentException if the stored id isn't
                        // in UUID form.
                        uuid = UUID.fromString(devUuid);
                    } else {
                        uuid = UUID.randomUUID();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
