package ru.pelraro.notify.core.gcm;

import ru.pelraro.notify.core.api.ApiPlugin;

/**
 * Holds this installation's push token.
 */
public interface GcmRegistrar extends ApiPlugin {
    /**
     * The current push token, or null before one is obtained.
     */
    String getRegistrationId();

    boolean isRegistered();
}
