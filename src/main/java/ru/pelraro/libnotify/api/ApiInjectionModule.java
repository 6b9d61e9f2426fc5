package ru.pelraro.libnotify.api;

import android.content.Context;

import dagger.Module;

/**
 * Binds the library's interfaces to their implementations (NotificationApi to
 * NotificationApiImpl, NotificationPreferences to NotifySettingsController, and so on). Without
 * the Dagger processor these bindings are wired by hand in NotificationComponentImpl, which takes
 * its context from ApplicationModule.
 */
@Module
public final class ApiInjectionModule {
    public ApiInjectionModule(Context context) {
    }
}
