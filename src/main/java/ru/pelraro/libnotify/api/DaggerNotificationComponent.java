package ru.pelraro.libnotify.api;

import ru.pelraro.notify.core.api.ApiComponent;
import ru.pelraro.notify.core.api.ApplicationModule;

/**
 * Builds the notification component. The Dagger processor does not run in this build, so the
 * graph is NotificationComponentImpl, wired by hand.
 */
final class DaggerNotificationComponent {
    private DaggerNotificationComponent() {
    }

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        private final NotificationComponentImpl.Builder builder = new NotificationComponentImpl.Builder((byte) 0);

        private Builder() {
        }

        Builder apiComponent(ApiComponent apiComponent) {
            builder.apiComponent = apiComponent;
            return this;
        }

        Builder applicationModule(ApplicationModule applicationModule) {
            builder.applicationModule = applicationModule;
            return this;
        }

        /**
         * The module's bindings are the ones NotificationComponentImpl wires, so nothing is read
         * from it.
         */
        Builder apiInjectionModule(ApiInjectionModule apiInjectionModule) {
            return this;
        }

        NotificationComponent build() {
            if (builder.apiComponent == null || builder.applicationModule == null) {
                throw new IllegalStateException("ApiComponent and ApplicationModule must be set");
            }
            return new NotificationComponentImpl(builder, (byte) 0);
        }
    }
}
