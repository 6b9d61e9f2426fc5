package ru.pelraro.libnotify.storage.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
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

        int total = Math.max(0, Math.min(max, entries.size()));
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

    /**
     * Iterates the events oldest first.
     */
    public Iterator<Event> getIterator() {
        final PriorityQueue<Event> queue = new PriorityQueue<Event>(Math.max(1, entries.size()), timestampComparator);
        queue.addAll(entries.values());
        return new PriorityEntryIterator(this, queue);
    }

    /**
     * Adds the event, or merges it into the equal event already held, as events are merged when
     * collected: counts add up, the newer sample's time and session win, and for properties also
     * its value and metadata; numeric aggregates are combined.
     */
    public void join(Event event) {
        final Event held = entries.get(event);
        if (held == null) {
            entries.put(event, event);
            return;
        }
        held.count += event.count;
        if (held.timestamp <= event.timestamp) {
            held.timestamp = event.timestamp;
            held.sessionId = event.sessionId;
            if (Event.isBitTwoSet(held.flags)) {
                held.value = event.value;
                held.metadata = event.metadata;
            }
        }
        if (held.sumValue != null && event.sumValue != null) {
            held.sumValue += event.sumValue;
            held.maxValue = Math.max(held.maxValue, event.maxValue);
            held.minValue = Math.min(held.minValue, event.minValue);
        }
        Event.recycle(event);
    }

    /**
     * Drops the given events that are held here (the very same objects) and returns the others,
     * which are stored elsewhere.
     */
    public List<Event> remove(List<Event> events) {
        final List<Event> others = new ArrayList<Event>(events.size());
        for (Event event : events) {
            if (entries.get(event) == event) {
                entries.remove(event);
            } else {
                others.add(event);
            }
        }
        return others;
    }
}
