package ru.pelraro.notify.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import dagger.Lazy;

import ru.pelraro.notify.core.storage.UnsafeInstallation;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.DispatcherHandler;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Runs the library: initializes plugin groups on the dispatcher thread and feeds activity starts
 * and stops to the bus.
 */
final class ApiManagerImpl implements ApiManager {
    private static final String TAG = "ApiManager";

    private final MessageBusImpl bus;
    /**
     * Groups and plugins already initialized, by identity; touched only on the dispatcher thread.
     */
    private final Set<Object> initialized = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    ApiManagerImpl(Context context, MessageBusImpl bus) {
        this.bus = bus;
        // The library counts as installed from its first start, so the installation id exists
        // before the first push or token refresh is checked against it.
        UnsafeInstallation.id(context);
        final Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    @Override
    public void addApiGroup(final ApiGroup group) {
        getDispatcher().post(new Runnable() {
            @Override
            public void run() {
                if (!initialized.add(group)) {
                    return;
                }
                group.initialize();
                for (Lazy<ApiPlugin> lazy : group.getPlugins()) {
                    try {
                        final ApiPlugin plugin = lazy.get();
                        if (initialized.add(plugin)) {
                            plugin.initialize();
                        }
                    } catch (Throwable e) {
                        FileLog.e(TAG, "Failed to initialize plugin", e);
                    }
                }
            }
        });
    }

    @Override
    public DispatcherHandler getDispatcher() {
        return bus.getDispatcher();
    }

    @Override
    public void post(Message message) {
        bus.post(message);
    }

    @Override
    public void postAndWait(Message message) {
        getDispatcher().postAndWait(message);
    }

    /**
     * The start config and the network policy are read from the module on every use, so a change
     * needs nothing refreshed here.
     */
    @Override
    public void onApplicationStartConfigChanged() {
        FileLog.d(TAG, "application start config changed");
    }

    @Override
    public void reset() {
        post(MessageBusUtils.createOneArg(BusMessageType.API_RESET, null));
    }

    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_ACTIVITY_STARTED, activity));
        }

        @Override
        public void onActivityStopped(Activity activity) {
            post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_ACTIVITY_STOPPED, activity));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
