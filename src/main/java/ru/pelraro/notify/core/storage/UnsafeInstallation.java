package ru.pelraro.notify.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The installation id: a random UUID made on first use and kept in the application's shared
 * preferences (so, unlike a device-bound id, it goes with app data backups), until reset.
 */
public final class UnsafeInstallation {
    private static final String PREFS_NAME = "libnotify_installation";
    private static final String KEY_ID = "installation_id";

    private UnsafeInstallation() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized String id(Context context) {
        final SharedPreferences prefs = preferences(context);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /**
     * Drops the id; the next id() call makes a new one.
     */
    public static synchronized void reset(Context context) {
        preferences(context).edit().remove(KEY_ID).commit();
    }

    public static boolean hasInstallation(Context context) {
        return preferences(context).contains(KEY_ID);
    }
}
