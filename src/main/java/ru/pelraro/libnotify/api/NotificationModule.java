/*
 * Empty Dagger module that declares no bindings of its own.
 */
package ru.pelraro.libnotify.api;

import dagger.Module;

@Module
abstract class NotificationModule {
}
