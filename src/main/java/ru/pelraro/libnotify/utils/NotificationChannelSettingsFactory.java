/*
 * Dagger Factory kept as a single shared instance; its get() builds a new LibnotifyChannelSettings
 * on each call and returns it typed as Object. It can reach the package-private constructor
 * because it sits in the same package.
 */
package ru.pelraro.libnotify.utils;

import dagger.internal.Factory;

public final class NotificationChannelSettingsFactory implements Factory<Object> {
    private static final NotificationChannelSettingsFactory instance = new NotificationChannelSettingsFactory();

    public static NotificationChannelSettingsFactory getInstance() {
        return instance;
    }

    @Override
    public final Object get() {
        return new LibnotifyChannelSettings();
    }
}
