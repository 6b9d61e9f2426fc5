/*
 * Gives the newest last-known location among the enabled providers, and null when the app holds
 * neither location permission, no location service or fix exists, or the platform refuses access.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ru.pelraro.notify.core.utils.Utils;

/**
 * Reads the newest last-known location of the enabled providers, only when the app holds a
 * location permission.
 */
public final class LocationProviderImpl implements LocationProvider {
    private final Context context;

    public LocationProviderImpl(Context context) {
        this.context = context;
    }

    @Override
    public Location getLastLocation() {
        // Either permission is enough; the platform decides which providers each one unlocks.
        if (!Utils.hasSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                && !Utils.hasSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            return null;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // true limits the list to enabled providers, so none enabled gives null.
            for (String provider : manager.getProviders(true)) {
                final Location location = manager.getLastKnownLocation(provider);
                // The newest fix by time wins; for example, a fix at 1000 ms replaces one at 900
                // ms.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
