package ru.pelraro.notify.core.storage;

import android.location.Location;

/**
 * The device's last known location, or null.
 */
public interface LocationProvider {
    Location getLastLocation();
}
