package ru.pelraro.libnotify.storage.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

import ru.pelraro.notify.core.utils.Utils;

final class PriorityEntryCache {
    /**
     * Orders events by ascending timestamp, so a PriorityQueue built with it yields the oldest
     * event first.
     */
    static final Comparator<Event> timestampComparator = new Comparator<Event>() {
        @Override
        public int compare(Event lhs, Event rhs) {
            return Utils.compareLong(lhs.timestamp, rhs.timestamp);
        }
    };

    /**
     * Keyed by the event itself, so equal events collapse to one entry and lookups depend on
     * Event's equals and hashCode.
     */
    final HashMap<Event, Event> entries = new HashMap<Event, Event>();

    /**
     * Returns up to max events, oldest first, without removing them from entries; an empty cache
     * gives an immutable empty list, and a max of zero or less gives an empty list.
     */
    public List<Event> takeOldest(int max) {
        if(entries.isEmpty()) {
            return Collections.emptyList();
        }

        int total = Math.min(max, entries.size());
        // The whole map is copied into a heap on each call, so cost grows with cache size, not
        // with max.
        PriorityQueue<Event> priorityQueue = new PriorityQueue<Event>(entries.size(), timestampComparator);
        priorityQueue.addAll(entries.values());
        List<Event> result = new ArrayList<Event>(total);
        while(!priorityQueue.isEmpty() && result.size() < max) {
            Event next = priorityQueue.poll();
            result.add(next);
        }

        return result;
    }
}
