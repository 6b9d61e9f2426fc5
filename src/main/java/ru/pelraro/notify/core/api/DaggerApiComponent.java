/*
 * Builds the library's core service objects from one ApplicationModule and hands them out through
 * the ApiComponent getters. The Builder must be given a module before build(). The constructor
 * then takes the module's Context, its exception handler and its network policy config, and builds
 * every service object exactly once. The getters only return fields, so every call gets the same
 * instance for as long as the component lives.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import ru.pelraro.notify.core.accounts.SimCardReader;
import ru.pelraro.notify.core.accounts.SimCardReaderImpl;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.storage.LocationProviderImpl;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.storage.LockManagerImpl;
import ru.pelraro.notify.core.utils.SessionIdGenerator;
import ru.pelraro.notify.core.utils.SessionIdGeneratorImpl;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * ApiComponent wired by hand (the Dagger processor does not run here): every object is built once
 * when the component is built.
 */
public final class DaggerApiComponent implements ApiComponent {
    private final MessageBusImpl bus;
    private final ApiManagerImpl apiManager;
    /**
     * This field needs nothing from the module, so it is built at its declaration, before the
     * constructor body runs.
     */
    private final SessionIdGenerator sessionIdGenerator = new SessionIdGeneratorImpl();
    private final LockManager lockManager;
    private final LocationProvider locationProvider;
    private final AlarmManager alarmManager;
    private final SimCardReader simCardReader;

    private DaggerApiComponent(ApplicationModule module) {
        final Context context = module.provideContext();
        // The bus must exist before apiManager, because ApiManagerImpl takes it. Building the bus
        // also starts its dispatcher thread, so that thread runs from build() onwards.
        bus = new MessageBusImpl(module.provideThreadUncaughtExceptionHandler());
        apiManager = new ApiManagerImpl(context, bus);
        lockManager = new LockManagerImpl(context);
        locationProvider = new LocationProviderImpl(context);
        // The alarm manager receives the policy config once, here. The module is not asked again
        // for the life of the component.
        alarmManager = new AlarmManagerImpl(context, module.provideNotifyPolicyConfig());
        simCardReader = new SimCardReaderImpl(context);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ApiManager get() {
        return apiManager;
    }

    @Override
    public MessageBus getBus() {
        return bus;
    }

    @Override
    public SessionIdGenerator getSessionIdGenerator() {
        return sessionIdGenerator;
    }

    @Override
    public LockManager getLock() {
        return lockManager;
    }

    @Override
    public LocationProvider getLocation() {
        return locationProvider;
    }

    @Override
    public AlarmManager getAlarmManager() {
        return alarmManager;
    }

    @Override
    public SimCardReader getSimCardReader() {
        return simCardReader;
    }

    public static final class Builder {
        private ApplicationModule applicationModule;

        private Builder() {
        }

        public Builder applicationModule(ApplicationModule module) {
            this.applicationModule = module;
            return this;
        }

        public ApiComponent build() {
            // Nothing can be built without a module, so a forgotten applicationModule call fails
            // here with a clear message. Otherwise it would fail later with a NullPointerException
            // in the constructor.
            if (applicationModule == null) {
                throw new IllegalStateException("ApplicationModule must be set");
            }
            return new DaggerApiComponent(applicationModule);
        }
    }
}
