/*
 * Hands out events by draining the priority queue it was given, so the order follows that queue's
 * comparator; PriorityEntryCache.getIterator passes one ordered by timestamp, oldest first. A null
 * queue acts as an empty one.
 */
package ru.pelraro.libnotify.storage.events;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;

final class PriorityEntryIterator implements Iterator<Event> {
    final PriorityEntryCache cache;
    final PriorityQueue<Event> queue;

    PriorityEntryIterator(PriorityEntryCache cache, PriorityQueue<Event> queue) {
        this.cache = cache;
        this.queue = queue;
    }

    @Override
    public boolean hasNext() {
        if(queue == null) {
            return false;
        }
        return !queue.isEmpty();
    }

    @Override
    public Event next() {
        if(queue == null) {
            throw new NoSuchElementException();
        }
        // Polling consumes the queue, so each pass needs a fresh iterator.
        return queue.poll();
    }
}
