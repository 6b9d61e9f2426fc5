package ru.pelraro.notify.core.storage;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

/**
 * This installation of the library: its id and the device and application facts sent to the
 * server.
 */
public interface InstanceData {
    String getId();

    void resetId();

    Context getContext();

    /**
     * Sends the broadcast to the host application only; true when the application has a receiver
     * for it.
     */
    boolean sendApplicationBroadcast(String action, Map<String, String> extras);

    Locale getCurrentLocale();

    String getStringProperty(InstanceConfig.PropertyType type);

    Integer getIntProperty(InstanceConfig.PropertyType type);
}
