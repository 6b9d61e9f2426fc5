/*
 * Dagger component that joins NotificationModule, ApplicationModule and ApiInjectionModule with
 * the bindings exposed by ApiComponent. It provides the notification API and field injection into
 * NotifyLogic.
 */
package ru.pelraro.libnotify.api;

import androidx.annotation.NonNull;

import dagger.Component;

import ru.pelraro.libnotify.storage.NotifyLogic;
import ru.pelraro.notify.core.api.ApiComponent;
import ru.pelraro.notify.core.api.ApplicationModule;

@Component(
        modules = {
                NotificationModule.class,
                ApplicationModule.class,
                ApiInjectionModule.class
        },
        dependencies = {
                ApiComponent.class
        }
)
public interface NotificationComponent {
    @NonNull
    NotificationApi getNotificationApi();

    void inject(@NonNull final NotifyLogic notifyLogic);
}
