package ru.pelraro.notify.core.api;

import dagger.Component;

import ru.pelraro.notify.core.accounts.SimCardReader;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.utils.SessionIdGenerator;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * The core objects shared by the whole library, one of each per process. The annotation
 * processor does not run in this build: DaggerApiComponent is written by hand.
 */
@Component(modules = ApplicationModule.class)
public interface ApiComponent {
    ApiManager get();

    MessageBus getBus();

    SessionIdGenerator getSessionIdGenerator();

    LockManager getLock();

    LocationProvider getLocation();

    AlarmManager getAlarmManager();

    SimCardReader getSimCardReader();
}
