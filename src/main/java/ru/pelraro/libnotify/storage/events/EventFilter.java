/*
 * Splits a list of events into groups whose timestamps fall in the same interval bucket, up to a
 * limit on group entries, and optionally merges equal events within a group. The caller's passed
 * and rejected lists are cleared and then filled. Each returned group carries start and end times
 * and the session ids seen.
 */
package ru.pelraro.libnotify.storage.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.pelraro.notify.core.utils.FileLog;

public final class EventFilter {
    /**
     * The limit counts group entries, not inputs. With limit 2 and joining, inputs A, A, B, C in
     * one bucket give A (1), A merged (still 1), B (2), and C rejected.
     */
    public static List<EventGroup> filterEvents(List<Event> inEvents,
            List<Event> outPassedEvents,
            List<Event> outRejectedEvents,
            Long filterInterval,
            int limitEventsCount,
            boolean joinEvents) {
        // Returns an immutable empty list and leaves both output lists untouched.
        if (inEvents.isEmpty()) {
            return Collections.emptyList();
        }
        outPassedEvents.clear();
        outRejectedEvents.clear();
        FileLog.v("EventFilter", "Filter input events count: %d", inEvents.size());
        LinkedList<EventGroup> resultGroupList = new LinkedList<>();
        EventGroup currentGroup = new EventGroup();
        currentGroup.startTime = inEvents.get(0).timestamp;
        // Null or 0 falls back to a fixed default, so the divisor below is never zero.
        long filterIntervalMillis = filterInterval != null && filterInterval != 0 ? filterInterval.longValue() : 0x5265c00;
        int eventCount = 0;
        Event lastAddedEvent = null;
        Iterator iterator = inEvents.iterator();
        while (iterator.hasNext()) {
            Event event = (Event) iterator.next();
            if (eventCount >= limitEventsCount) {
                outRejectedEvents.add(event);
            } else {
                outPassedEvents.add(event);
                // An event marked as interval end forces the next event into a new group.
                boolean cycleFlag = lastAddedEvent != null && (lastAddedEvent.intervalEnd != null && lastAddedEvent.intervalEnd);
                // Integer-division buckets: with interval 1000 and a group starting at 1500, 1999
                // joins it and 2000 starts a new group. A group also closes at 1000 entries.
                if (event.timestamp / filterIntervalMillis == currentGroup.startTime / filterIntervalMillis && currentGroup.events.size() < 1000 && !cycleFlag) {
                    if (joinEvents) {
                        // The lookup uses Event.equals and hashCode, so with flag bit 2 only key
                        // and flags must match.
                        Event existingEvent = currentGroup.indexedEvents.get(event);
                        if (existingEvent == null) {
                            currentGroup.events.add(event);
                            eventCount++;
                            currentGroup.indexedEvents.put(event, event);
                        } else {
                            if (existingEvent.equals(event)) {
                                existingEvent.count += event.count;
                                // With bit 2 set, the later timestamp wins value, session and
                                // metadata. Otherwise, when the kept event has a sum, the input
                                // must have one too, since it is unboxed and added.
                                if ((existingEvent.flags & 2) == 2) {
                                    if (existingEvent.timestamp <= event.timestamp) {
                                        existingEvent.timestamp = event.timestamp;
                                        existingEvent.value = event.value;
                                        existingEvent.sessionId = event.sessionId;
                                        existingEvent.metadata = event.metadata;
                                    }
                                } else {
                                    if (existingEvent.timestamp <= event.timestamp) {
                                        existingEvent.timestamp = event.timestamp;
                                        existingEvent.sessionId = event.sessionId;
                                    }
                                    if (existingEvent.sumValue != null) {
                                        existingEvent.sumValue += event.sumValue;
                                        existingEvent.maxValue = Math.max(existingEvent.maxValue, event.maxValue);
                                        existingEvent.minValue = Math.min(existingEvent.minValue, event.minValue);
                                    }
                                }
                                // Appends the merged input's row ids so the kept event accounts
                                // for every underlying row, but only if the kept event already has
                                // a list.
                                if (existingEvent.tempIds != null && event.tempIds != null && !event.tempIds.isEmpty()) {
                                    existingEvent.tempIds.addAll(event.tempIds);
                                }
                            } else {
                                throw new IllegalArgumentException("Event filter key must be equal before joining");
                            }
                        }
                    } else {
                        currentGroup.events.add(event);
                        eventCount++;
                    }
                } else {
                    if (!currentGroup.events.isEmpty()) {
                        // endTime is the timestamp of the last entry in the list, which merges may
                        // have moved.
                        currentGroup.endTime = currentGroup.events.getLast().timestamp;
                        resultGroupList.add(currentGroup);
                    }
                    currentGroup = new EventGroup();
                    // The new group's start becomes the reference bucket for the events that
                    // follow.
                    currentGroup.startTime = event.timestamp;
                    currentGroup.events.add(event);
                    eventCount++;
                    if (joinEvents) {
                        currentGroup.indexedEvents.put(event, event);
                    }
                }
                // Used as a set of session ids; a null session id is also stored, as HashMap
                // allows a null key.
                currentGroup.tags.put(event.sessionId, event.sessionId);
                lastAddedEvent = event;
            }
        }
        // Closes the last open group, which the loop never reaches.
        if (!currentGroup.events.isEmpty()) {
            currentGroup.endTime = currentGroup.events.getLast().timestamp;
            resultGroupList.add(currentGroup);
        }
        FileLog.v("EventFilter", "Process completed(selected: %d, rejected: %d)", outPassedEvents.size(), outRejectedEvents.size());
        FileLog.v("EventFilter", "Filter output event groups count: %d", resultGroupList.size());
        Iterator iteratorGroups = resultGroupList.iterator();

        while (iteratorGroups.hasNext()) {
            EventGroup group = (EventGroup) iteratorGroups.next();
            FileLog.v("EventFilter", "Filter output event group size: %d", group.events.size());
        }
        return resultGroupList;
    }

    public static final class EventGroup {
        public long startTime;
        public long endTime;
        public final Map<String, String> tags = new HashMap<>();

        /**
         * Filled only when joining; it maps each entry to itself so a later equal event can find
         * the instance to merge into.
         */
        final Map<Event, Event> indexedEvents = new HashMap<>();
        public final LinkedList<Event> events = new LinkedList<>();
    }
}
