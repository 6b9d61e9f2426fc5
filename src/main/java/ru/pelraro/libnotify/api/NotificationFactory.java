/*
 * This is the library's static entry point. It holds a one-time initialization flag and a lazily
 * built dependency component, and forwards configuration and push calls to InternalFactory.
 * initialize must run exactly once, and before deliverGcmMessageIntent, refreshGcmToken and reset,
 * which throw IllegalStateException otherwise. The configuration setters, get, bootstrap and the
 * isLibnotifyGcmMessage checks have no such guard. initialize only registers a runnable that
 * builds the component, while get builds it on demand, so whichever runs first creates it and the
 * other reuses it.
 */
package ru.pelraro.libnotify.api;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.notify.core.api.ApiComponent;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.BackgroundAwakeMode;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.api.NetworkSyncInterceptor;
import ru.pelraro.notify.core.api.NetworkSyncMode;
import ru.pelraro.notify.core.api.UncaughtExceptionListener;
import ru.pelraro.notify.core.gcm.GcmProcessService;
import ru.pelraro.notify.core.utils.LogReceiver;

public class NotificationFactory {

    /**
     * Libnotify resource configuration
     */

    /**
     * Application name resource key
     */
    public static final String LIBNOTIFY_RESOURCE_APPLICATION_NAME_KEY = "libnotify_application_name";

    /**
     * Application key resource key
     */
    public static final String LIBNOTIFY_RESOURCE_APPLICATION_KEY_KEY = "libnotify_application_key";

    /**
     * Server id resource key
     */
    public static final String LIBNOTIFY_RESOURCE_SERVER_ID_KEY = "libnotify_server_id";

    /**
     * Libnotify manifest configuration
     */

    /**
     * Application name manifest key
     */
    public static final String LIBNOTIFY_MANIFEST_APPLICATION_NAME_KEY = "ru.pelraro.libnotify.application_name";

    /**
     * Application key manifest key
     */
    public static final String LIBNOTIFY_MANIFEST_APPLICATION_KEY_KEY = "ru.pelraro.libnotify.application_key";

    /**
     * Server id manifest key
     */
    public static final String LIBNOTIFY_MANIFEST_SERVER_ID_KEY = "ru.pelraro.libnotify.server_id";

    // broadcast actions and their keys
    public static final String LIBNOTIFY_DIRECT_PUSH_BROADCAST_ACTION = "ru.pelraro.libnotify.direct_push";
    public static final String LIBNOTIFY_DIRECT_PUSH_ID_KEY = "direct_push_id";
    public static final String LIBNOTIFY_DIRECT_PUSH_PAYLOAD_KEY = "direct_push_payload";
    public static final String LIBNOTIFY_PUSH_TOKEN = "push_token";
    public static final String LIBNOTIFY_PUSH_TOKEN_BROADCAST_ACTION = "ru.pelraro.libnotify.push_token";

    /**
     * The flag is set once by initialize and never cleared. The guarded methods read it to refuse
     * work before initialization.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    // created lazily with double-checked locking
    private static volatile NotificationComponent component;

    /**
     * This uses double-checked locking. The unlocked null test keeps the common path free of the
     * lock, and the second test inside the lock stops two threads that both saw null from each
     * building a component. The lock is the InternalFactory class object, so any other code
     * synchronizing on that class contends for it.
     */
    private static NotificationComponent getComponent(Context appContext) {
        if (component == null) {
            synchronized (InternalFactory.class) {
                if (component == null) {
                    // The component is assembled from the common API component, the shared
                    // application module and a module built from the given context. Only the
                    // context from the call that builds the component is used, and later contexts
                    // are ignored.
                    ApiComponent commonApi = InternalFactory.getCommonApi(appContext);
                    ApplicationModule appModule = InternalFactory.getAppModule();
                    ApiInjectionModule apiInjectionModule = new ApiInjectionModule(appContext);
                    component = DaggerNotificationComponent.builder()
                            .apiComponent(commonApi)
                            .applicationModule(appModule)
                            .apiInjectionModule(apiInjectionModule)
                            .build();
                }
            }
        }
        return component;
    }

    public static void bootstrap(Context appContext) {
        InternalFactory.bootstrap(appContext);
    }

    public static void deliverGcmMessageIntent(Context appContext, String from, Bundle extras) {
        // This fails fast when initialize has not been called. The same check guards the Map
        // overload, refreshGcmToken and reset.
        if (!initialized.get()) {
            throw new IllegalStateException("Libnotify must be initialized with initialize() method before this call");
        }
        InternalFactory.deliverGcmMessageIntent(appContext, from, extras);
    }

    public static void deliverGcmMessageIntent(Context appContext, String from, Map<String, String> extras) {
        if (!initialized.get()) {
            throw new IllegalStateException("Libnotify must be initialized with initialize() method before this call");
        }
        InternalFactory.deliverGcmMessageIntent(appContext, from, extras);
    }

    public static void enableDebugMode() {
        InternalFactory.getAppModule().setDebugMode();
        // The debug flag is stored on the application module, and then onAppModuleUpdated is
        // called. setBackgroundAwakeMode and setNetworkSyncMode follow the same two steps, while
        // the other setters only store the value.
        InternalFactory.onAppModuleUpdated();
    }

    public static NotificationApi get(Context appContext) {
        // This method does not check the initialized flag. If no component exists yet, this call
        // builds it with the given context.
        return getComponent(appContext).getNotificationApi();
    }

    public static Object getDebugParam(String key) {
        return InternalFactory.getAppModule().getDebugParam(key);
    }

    public static void initialize(final Context appContext) {
        // compareAndSet lets exactly one caller flip the flag, even when calls run concurrently,
        // and every later call throws.
        if (initialized.compareAndSet(false, true)) {
            // The component is not built here. InternalFactory receives a runnable that builds it
            // by requesting the NotificationApi when it runs.
            InternalFactory.addInitializer(new Runnable() {
                @Override
                public void run() {
                    getComponent(appContext).getNotificationApi();
                }
            });
        } else {
            throw new IllegalStateException("initialize() must be called once before any other libnotify method calls");
        }
    }

    public static boolean isLibnotifyGcmMessage(Context appContext, String from, Bundle extras) {
        // Like its Map overload, this only delegates the message check and has no initialization
        // guard.
        return GcmProcessService.checkLibnotifyMessage(appContext, from, extras);
    }

    public static boolean isLibnotifyGcmMessage(Context appContext, String from, Map<String, String> extras) {
        return GcmProcessService.checkLibnotifyMessage(appContext, from, extras);
    }

    public static void refreshGcmToken(Context appContext) {
        if (!initialized.get()) {
            throw new IllegalStateException("Libnotify must be initialized with initialize() method before this call");
        }
        InternalFactory.refreshGcmToken(appContext);
    }

    public static void reset(Context appContext) {
        if (!initialized.get()) {
            throw new IllegalStateException("Libnotify must be initialized with initialize() method before this call");
        }
        // The reset goes to the object returned by the common API component's get.
        InternalFactory.getCommonApi(appContext).get().reset();
    }

    public static void setBackgroundAwakeMode(BackgroundAwakeMode mode) {
        InternalFactory.getAppModule().setBackgroundAwakeMode(mode);
        InternalFactory.onAppModuleUpdated();
    }

    public static void setDebugParam(String key, Object param) {
        InternalFactory.getAppModule().setDebugParam(key, param);
    }

    public static void setLogReceiver(LogReceiver logReceiver) {
        InternalFactory.getAppModule().setLogReceiver(logReceiver);
    }

    /**
     * See {@link NetworkSyncInterceptor}
     */
    public static void setNetworkSyncInterceptor(NetworkSyncInterceptor interceptor) {
        InternalFactory.getAppModule().setNetworkSyncInterceptor(interceptor);
    }

    public static void setNetworkSyncMode(NetworkSyncMode mode) {
        InternalFactory.getAppModule().setNetworkSyncMode(mode);
        InternalFactory.onAppModuleUpdated();
    }

    public static void setUncaughtExceptionListener(UncaughtExceptionListener exceptionListener) {
        InternalFactory.getAppModule().setUncaughtExceptionListener(exceptionListener);
    }
}
