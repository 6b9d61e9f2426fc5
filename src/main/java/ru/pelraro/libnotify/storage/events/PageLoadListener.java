/*
 * Receives either a load error or one page of events with its offset.
 */
package ru.pelraro.libnotify.storage.events;

import java.util.List;

public interface PageLoadListener {
    void onError(Exception e);
    void onPagesLoaded(long offset, List<Event> entries);
}
