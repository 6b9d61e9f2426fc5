package ru.pelraro.notify.core.api;

import android.os.Message;

import ru.pelraro.notify.core.utils.components.DispatcherHandler;

/**
 * Entry to the library's runtime: the dispatcher thread, the bus and the plugin groups.
 */
public interface ApiManager {
    /**
     * Initializes the group and each of its plugins on the dispatcher thread; a group or plugin
     * added again is not initialized twice.
     */
    void addApiGroup(ApiGroup group);

    DispatcherHandler getDispatcher();

    void post(Message message);

    void postAndWait(Message message);

    void onApplicationStartConfigChanged();

    /**
     * Posts API_RESET, which clears settings, events, notifications and alarms.
     */
    void reset();
}
