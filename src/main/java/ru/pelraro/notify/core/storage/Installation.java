package ru.pelraro.notify.core.storage;

import android.content.Context;

import java.io.File;

/**
 * An installation id kept as a file in the application's files directory, as an earlier storage
 * of the id; only its presence is checked.
 */
public final class Installation {
    private static final String INSTALLATION_FILE = "INSTALLATION";

    private Installation() {
    }

    public static boolean hasInstallation(Context context) {
        return new File(context.getFilesDir(), INSTALLATION_FILE).exists();
    }
}
