/*
 * Plugin interface for event storage: add single events, lists or parameter maps, flush, and
 * request temporary events, their count or permanent events, with results given to a
 * PageLoadListener.
 */
package ru.pelraro.libnotify.storage.events;

import java.util.List;
import java.util.Map;

import ru.pelraro.notify.core.api.ApiPlugin;

public interface EventStorage extends ApiPlugin {
    void flushEvents();

    void requestTempEvents(int limit, List<Event> events, PageLoadListener listener);

    void addEvent(String key, Object value, String sessionId, String metadata, int flags, long timestamp);

    void addEvents(List<Event> events);

    void addEventWithParams(Map<String, Object> params, String sessionId, String metadata, int flags, long timestamp);

    void requestTempEventsCount(PageLoadListener listener);

    void requestPermEvents(PageLoadListener listener);
}
