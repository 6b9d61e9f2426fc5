/*
 * Holds the host's settings in volatile fields and a concurrent map, which the public setters may
 * change from any thread. The @Provides methods hand out the context, two config views, a socket
 * factory provider and an uncaught exception handler. The config views are inner classes with no
 * state of their own: they read the outer fields on each getter call, so a setter called after the
 * graph is built is seen by every holder of a view. setContext must run before provideContext,
 * which otherwise throws.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

import dagger.Module;
import dagger.Provides;

import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.LogReceiver;
import ru.pelraro.notify.core.utils.SocketFactoryProvider;

/**
 * Settings the host application gives the library, and the objects built from them. The provided
 * config objects read the module's current values on every call, so later setter calls apply.
 */
@Module
public class ApplicationModule {
    /**
     * Volatile, so a value set on one thread is seen by library threads that read it through the
     * config views.
     */
    private volatile Context context;
    private volatile boolean debugMode;
    /**
     * Background awake stays enabled and sync mode default until the host calls the setters.
     */
    private volatile BackgroundAwakeMode backgroundAwakeMode = BackgroundAwakeMode.ENABLED;
    private volatile NetworkSyncMode networkSyncMode = NetworkSyncMode.DEFAULT;
    private volatile NetworkSyncInterceptor networkSyncInterceptor;
    private volatile UncaughtExceptionListener uncaughtExceptionListener;
    /**
     * Concurrent, so params may be set while the library reads them. Null values are never stored.
     */
    private final Map<String, Object> debugParams = new ConcurrentHashMap<>();

    /**
     * One instance each for the module's life; the provide methods return the same object on every
     * call.
     */
    private final ApplicationStartConfig startConfig = new ApplicationStartConfig();
    private final NetworkPolicyConfig policyConfig = new NetworkPolicyConfig();

    public ApplicationModule() {
    }

    public void setContext(Context context) {
        // Keeps the application context where there is one, so no activity is held. It falls back
        // to the given context when getApplicationContext returns null.
        final Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /**
     * One-way: no setter turns debug mode off again.
     */
    public void setDebugMode() {
        debugMode = true;
    }

    public Object getDebugParam(String key) {
        return debugParams.get(key);
    }

    public void setDebugParam(String key, Object value) {
        // A null value removes the key, because ConcurrentHashMap rejects null values; for
        // example, setDebugParam("k", 5) then setDebugParam("k", null) leaves getDebugParam("k")
        // null.
        if (value == null) {
            debugParams.remove(key);
        } else {
            debugParams.put(key, value);
        }
    }

    public void setBackgroundAwakeMode(BackgroundAwakeMode mode) {
        backgroundAwakeMode = mode;
    }

    public void setLogReceiver(LogReceiver logReceiver) {
        // Sets FileLog's static receiver directly, so it applies at once to every logger in the
        // library rather than being read from this module.
        FileLog.setLogReceiver(logReceiver);
    }

    public void setNetworkSyncInterceptor(NetworkSyncInterceptor interceptor) {
        networkSyncInterceptor = interceptor;
    }

    public void setNetworkSyncMode(NetworkSyncMode mode) {
        networkSyncMode = mode;
    }

    public void setUncaughtExceptionListener(UncaughtExceptionListener listener) {
        uncaughtExceptionListener = listener;
    }

    @Provides
    public Context provideContext() {
        // Precondition: setContext must have been called before the graph asks for the context.
        if (context == null) {
            throw new IllegalStateException("Context must be set");
        }
        return context;
    }

    @Provides
    public ApplicationStartConfig provideStartConfig() {
        return startConfig;
    }

    @Provides
    public NetworkPolicyConfig provideNotifyPolicyConfig() {
        return policyConfig;
    }

    /**
     * The platform's default SSL factory is used.
     */
    @Provides
    public SocketFactoryProvider provideSocketFactoryProvider() {
        return new SocketFactoryProvider() {
            @Override
            public SSLSocketFactory getSSLFactory(SSLSocketFactory fallbackFactory) {
                return fallbackFactory;
            }
        };
    }

    /**
     * For the library's worker threads: the host's listener gets the exception when one is set,
     * otherwise the default handler does.
     */
    @Provides
    public Thread.UncaughtExceptionHandler provideThreadUncaughtExceptionHandler() {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Logged first, whether or not a host listener is set.
                FileLog.e("ApplicationModule", throwable, "Uncaught exception in %s", thread.getName());
                // Read once into a local, so a concurrent setter cannot change it between the null
                // check and the call.
                final UncaughtExceptionListener listener = uncaughtExceptionListener;
                if (listener != null) {
                    listener.uncaughtException(thread, throwable);
                    // A host listener replaces the default handler: only one of the two receives
                    // the exception.
                    return;
                }
                final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                // When neither a listener nor a default handler exists, the exception is only
                // logged.
                if (handler != null) {
                    handler.uncaughtException(thread, throwable);
                }
            }
        };
    }

    public final class ApplicationStartConfig {
        private ApplicationStartConfig() {
        }

        public boolean isDebugMode() {
            return debugMode;
        }

        /**
         * The debug params as a read-only storage, or null when none are set.
         */
        public KeyValueStorage getDebugSettings() {
            // A new view on each call that reads the live map, so params set later show through
            // it. When the map is empty, for example after every param was removed, the answer is
            // null.
            return debugParams.isEmpty() ? null : new DebugSettings();
        }
    }

    public final class NetworkPolicyConfig {
        private NetworkPolicyConfig() {
        }

        public BackgroundAwakeMode getBackgroundAwakeMode() {
            return backgroundAwakeMode;
        }

        public NetworkSyncMode getNetworkSyncMode() {
            return networkSyncMode;
        }

        public NetworkSyncInterceptor getNetworkSyncInterceptor() {
            return networkSyncInterceptor;
        }
    }

    /**
     * Reads the debug params; values are compared by their text.
     */
    private final class DebugSettings implements KeyValueStorage {
        @Override
        public String getValue(String key) {
            final Object value = debugParams.get(key);
            // Values are stored as objects and returned as text; for example, an Integer 5 reads
            // back as "5".
            return value == null ? null : value.toString();
        }

        @Override
        public KeyValueStorage putValue(String key, String value) {
            // Each write throws; commit and commitSync below do nothing, since no change can ever
            // be pending.
            throw new UnsupportedOperationException("Debug settings are read-only");
        }

        @Override
        public KeyValueStorage putValue(String key, long value) {
            throw new UnsupportedOperationException("Debug settings are read-only");
        }

        @Override
        public KeyValueStorage putValue(String key, int value) {
            throw new UnsupportedOperationException("Debug settings are read-only");
        }

        @Override
        public KeyValueStorage removeValue(String key) {
            throw new UnsupportedOperationException("Debug settings are read-only");
        }

        @Override
        public void commit() {
        }

        @Override
        public void commitSync() {
        }
    }
}
