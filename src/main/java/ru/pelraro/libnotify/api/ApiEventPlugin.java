/*
 * Declares an ApiPlugin extension through which callers load Event lists for a folder id, record
 * actions and parameter maps tagged with a session id, and register a PageLoadListener.
 */
package ru.pelraro.libnotify.api;

import java.util.List;
import java.util.Map;

import ru.pelraro.libnotify.storage.events.Event;
import ru.pelraro.libnotify.storage.events.PageLoadListener;
import ru.pelraro.notify.core.api.ApiPlugin;

public interface ApiEventPlugin extends ApiPlugin {
    List<Event> loadItems(int folderId, List<Event> items);
    void trackEvent(String action, Object data, String messageId, int sessionId);
    void reportParams(Map<String, Object> params, String action, int sessionId);
    void registerListener(PageLoadListener listener);
}
