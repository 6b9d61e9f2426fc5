/*
 * Event records hold a key with either a string value or a running sum, max and min of a long
 * value, plus a timestamp, session id, metadata, flags, a count and an interval-end marker.
 * Instances are reused through one static pool shared by all threads. The static obtain and
 * fromCursor methods take an instance from the pool or allocate one, reset every field, and fill
 * it from arguments or a Cursor row. recycle and recycleAll put instances back into a pool capped
 * near 1000, and trimPool drops idle entries. equals and hashCode let EventFilter merge matching
 * events.
 */
package ru.pelraro.libnotify.storage.events;

import android.database.Cursor;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.notify.core.utils.FileLog;

public class Event {
    /**
     * Lock-free queue: offer appends at the tail and poll and peek work at the head, so the head
     * is the event recycled earliest, which is the one trimPool ages.
     */
    private static final ConcurrentLinkedQueue<Event> eventPool = new ConcurrentLinkedQueue<>();
    /**
     * Incremented only in the constructor, so its gap to createCount in the logs shows how many
     * obtains were served from the pool.
     */
    private static final AtomicInteger liveObjectCount = new AtomicInteger(0);
    /**
     * Counts recycle and recycleAll calls, not events, and paces the pool-size log to every 100th
     * call.
     */
    private static final AtomicInteger recycleCount = new AtomicInteger(0);
    private static final AtomicInteger createCount = new AtomicInteger(0);

    public String key;
    public String value;
    public Long sumValue;
    public Long maxValue;
    public Long minValue;
    public int flags;
    public long timestamp;
    public String sessionId;
    public String metadata;
    public int count;
    public Boolean intervalEnd;
    String groupKey;
    /**
     * Row ids of tmp_events rows that this event stands for; filled only by fromCursor and
     * extended when EventFilter merges events.
     */
    LinkedList<Long> tempIds;

    /**
     * Set when the event enters the pool and cleared when it is handed out again; recycling a
     * flagged event throws.
     */
    private volatile boolean recycled = false;
    /**
     * System.nanoTime at recycling; trimPool compares it with the current time to decide whether
     * the pool has been idle.
     */
    private volatile long recycledAt = 0L;

    /**
     * Private, so instances come only from the static factories, each of which counts toward
     * createCount.
     */
    private Event()
    {
        liveObjectCount.incrementAndGet();
    }

    /**
     * With flag bit 2 set the long is kept as text, e.g. 42 becomes value "42" with no aggregates.
     * Otherwise value is null and sum, max and min all start at 42, so later merges can add and
     * compare them. Both paths reset every field because a pooled instance still holds its
     * previous data.
     */
    static Event obtainWithLong(String eventKey, long eventValue, String sessionId, String metadata, int flags, long timestamp) {
        if ((flags & 2) == 2) {
            final int total = createCount.incrementAndGet();
            // total is the value after incrementing, so the log fires at 1000, 2000 and so on.
            if (total % 1000 == 0) {
                FileLog.v("Event", String.format(Locale.US, "total event object count: %d (from: %d)", liveObjectCount.get(), createCount.get()));
            }
            Event event = eventPool.poll();
            // A pooled event must lose its recycled flag here, or handing it back later would
            // throw as a double recycle.
            if (event != null) {
                event.recycled = false;
                event.recycledAt = 0L;
            } else {
                event = new Event();
            }
            event.key = eventKey;
            event.value = String.valueOf(eventValue);
            event.sumValue = null;
            event.maxValue = null;
            event.minValue = null;
            event.flags = flags;
            event.timestamp = timestamp;
            event.sessionId = sessionId;
            event.metadata = metadata;
            event.groupKey = null;
            event.count = 1;
            event.intervalEnd = false;
            // The list is kept for reuse and only emptied, so no row ids from an earlier use leak
            // into this one.
            if (event.tempIds != null) {
                event.tempIds.clear();
            }
            return event;
        } else {
            final int total = createCount.incrementAndGet();
            if (total % 1000 == 0) {
                FileLog.v("Event", String.format(Locale.US, "total event object count: %d (from: %d)", liveObjectCount.get(), createCount.get()));
            }
            Event event = eventPool.poll();
            if (event != null) {
                event.recycled = false;
                event.recycledAt = 0L;
            } else {
                event = new Event();
            }
            event.key = eventKey;
            event.value = null;
            event.sumValue = eventValue;
            event.maxValue = eventValue;
            event.minValue = eventValue;
            event.flags = flags;
            event.timestamp = timestamp;
            event.sessionId = sessionId;
            event.metadata = metadata;
            event.groupKey = null;
            event.count = 1;
            event.intervalEnd = false;
            if (event.tempIds != null) {
                event.tempIds.clear();
            }
            return event;
        }
    }

    /**
     * Reads columns by position in the perm_events order created in EventDbHelper (event_id, key,
     * value, sum, max, min, timestamp, count). Column 1 becomes key and column 2 becomes value.
     * Flags are 0 and session and metadata are null. The cursor must be positioned on a row.
     */
    static Event obtainFromCursor(Cursor cursor) {
        String sessionId = cursor.getString(1);
        String key = cursor.getString(2);
        int count = cursor.getInt(7);
        long timestamp = cursor.getLong(6);
        // isNull is checked first so that a SQL NULL aggregate stays null instead of being read as
        // a number.
        Long sum = cursor.isNull(3) ? null : cursor.getLong(3);
        Long max = cursor.isNull(4) ? null : cursor.getLong(4);
        Long min = cursor.isNull(5) ? null : cursor.getLong(5);

        final int total = createCount.incrementAndGet();
        if (total % 1000 == 0) {
            FileLog.v("Event", String.format(Locale.US, "total event object count: %d (from: %d)", liveObjectCount.get(), createCount.get()));
        }
        Event event = eventPool.poll();
        if (event != null) {
            event.recycled = false;
            event.recycledAt = 0L;
        } else {
            event = new Event();
        }
        event.key = sessionId;
        event.value = key;
        event.sumValue = sum;
        event.maxValue = max;
        event.minValue = min;
        event.flags = 0;
        event.timestamp = timestamp;
        event.sessionId = null;
        event.metadata = null;
        event.groupKey = null;
        event.count = count;
        event.intervalEnd = false;
        if (event.tempIds != null) {
            event.tempIds.clear();
        }
        return event;
    }

    /**
     * Positions match selectTempEventsSql, whose rowid comes first: 0 rowid, 1 session_id, 2 key,
     * 3 value, 4 to 6 sum, max and min, 7 timestamp, 8 count, 9 internal (read as flags), 10
     * metadata, 11 interval_end.
     */
    static Event fromCursor(Cursor cursor) {
        String sessionId = cursor.getString(1);
        String key = cursor.getString(2);
        String value = cursor.getString(3);
        Long sum = cursor.isNull(4) ? null : cursor.getLong(4);
        Long max = cursor.isNull(5) ? null : cursor.getLong(5);
        Long min = cursor.isNull(6) ? null : cursor.getLong(6);
        int count = cursor.getInt(8);
        long timestamp = cursor.getLong(7);
        int flags = (int) cursor.getLong(9);
        long id = cursor.getLong(0);
        String metadata = cursor.getString(10);
        // NULL stays null, and any stored number other than 1 reads as false.
        Boolean intervalEnd = cursor.isNull(11) ? null : cursor.getInt(11) == 1;

        final int total = createCount.incrementAndGet();
        if (total % 1000 == 0) {
            FileLog.v("Event", String.format(Locale.US, "total event object count: %d (from: %d)", liveObjectCount.get(), createCount.get()));
        }
        Event event = eventPool.poll();
        if (event != null) {
            event.recycled = false;
            event.recycledAt = 0L;
        } else {
            event = new Event();
        }
        event.key = key;
        event.value = value;
        event.sumValue = sum;
        event.maxValue = max;
        event.minValue = min;
        event.flags = flags;
        event.timestamp = timestamp;
        event.sessionId = sessionId;
        event.metadata = metadata;
        event.groupKey = null;
        event.count = count;
        event.intervalEnd = intervalEnd;
        if (event.tempIds != null) {
            event.tempIds.clear();
        }
        // The list is created lazily and ends up holding exactly this row's rowid, so the row can
        // later be addressed by rowid.
        if (event.tempIds == null) {
            event.tempIds = new LinkedList<>();
        }
        event.tempIds.add(id);
        return event;
    }

    /**
     * Stores the object's toString as value, with a null object giving a null value. No aggregates
     * are set, whatever the flags say.
     */
    static Event obtainWithObject(String eventKey, Object eventObject, String sessionId, String metadata, int flags, long timestamp) {
        final int total = createCount.incrementAndGet();
        if (total % 1000 == 0) {
            FileLog.v("Event", String.format(Locale.US, "total event object count: %d (from: %d)", liveObjectCount.get(), createCount.get()));
        }
        Event event = eventPool.poll();
        if (event != null) {
            event.recycled = false;
            event.recycledAt = 0L;
        } else {
            event = new Event();
        }
        String stringValue = eventObject == null ? null : eventObject.toString();
        event.key = eventKey;
        event.value = stringValue;
        event.sumValue = null;
        event.maxValue = null;
        event.minValue = null;
        event.flags = flags;
        event.timestamp = timestamp;
        event.sessionId = sessionId;
        event.metadata = metadata;
        event.groupKey = null;
        event.count = 1;
        event.intervalEnd = false;
        if (event.tempIds != null) {
            event.tempIds.clear();
        }
        return event;
    }

    /**
     * One call counts once toward recycleCount however many events it holds. If the pool already
     * has more than 1000 entries, none of them are pooled.
     */
    static void recycleAll(Collection<Event> collection) {
        if (collection == null) {
            throw new IllegalArgumentException();
        }
        final int poolCount = eventPool.size();
        if (recycleCount.incrementAndGet() % 100 == 0) {
            FileLog.v("Event", String.format(Locale.US, "event object pool size: %d (total recycle count: %d)", poolCount, recycleCount.get()));
        }

        if (poolCount > 1000) {
            FileLog.d("Event", "peak object pool size reached");
            return;
        }
        if (collection != null) {
            final int size = collection.size();
            int cacheCount = size;
            // Caps the number pooled, e.g. pool 950 and 80 events gives cacheCount 50, and the
            // loop returns on the 51st event.
            if (poolCount + size > 1000) {
                cacheCount = 1000 - poolCount;
            }
            // Receives the size read before any trimming, so the cap above is also based on that
            // earlier size.
            trimPool(poolCount);
            Iterator<Event> iterator = collection.iterator();
            int count = 1;
            while (iterator.hasNext()) {
                Event event = iterator.next();
                // Throwing here leaves the events offered earlier in this call in the pool.
                if (event.recycled) {
                    throw new IllegalStateException("Can't recycle one object twice");
                }
                if (count <= cacheCount) {
                    event.recycled = true;
                    event.recycledAt = System.nanoTime();
                    eventPool.offer(event);
                    count++;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Same pool-size cap and double-recycle check as recycleAll, for a single event. A full pool
     * simply does not take the event.
     */
    static void recycle(Event event) {
        if (event == null) {
            throw new IllegalArgumentException();
        }
        final int poolCount = eventPool.size();
        if (recycleCount.incrementAndGet() % 100 == 0) {
            FileLog.v("Event", String.format(Locale.US, "event object pool size: %d (total recycle count: %d)", poolCount, recycleCount.get()));
        }

        if (poolCount > 1000) {
            FileLog.d("Event", "peak object pool size reached");
            return;
        }
        if (event != null) {
            if (event.recycled) {
                throw new IllegalStateException("Can't recycle one object twice");
            }
            trimPool(poolCount);
            event.recycled = true;
            event.recycledAt = System.nanoTime();
            eventPool.offer(event);
        }
    }

    // Drops pooled events once the pool is large and its oldest entry has been idle for 30 seconds.
    private static void trimPool(int poolCount) {
        // Worked case: poolCount 200 with a head idle for 30 seconds or more makes the inner loop
        // poll up to 101 entries (excess 100 down to 0). The outer loop repeats while that run
        // completed and at least 100 entries remain, checking the new head's age each time.
        if (poolCount > 150.0) {
            int excess;
            do {
                Event tail = eventPool.peek();
                // nanoTime values are only compared as differences; 30000000000 nanoseconds is the
                // 30 seconds named above.
                if (tail == null || System.nanoTime() - tail.recycledAt < 30000000000L) {
                    return;
                }
                for (excess = poolCount - 100; excess >= 0 && eventPool.poll() != null; excess--) {
                }
            } while (excess <= 0 && eventPool.size() >= 100);
        }
    }

    public static boolean isBitOneSet(int flags) {
        return (flags & 1) == 1;
    }

    /**
     * Bit 2 selects the text-valued mode in obtainWithLong and the looser equality in equals and
     * hashCode.
     */
    public static boolean isBitTwoSet(int flags) {
        return (flags & 2) == 2;
    }

    public static boolean isBitFourSet(int flags) {
        return (flags & 4) == 4;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;
        if (flags != event.flags) return false;
        if (!key.equals(event.key)) return false;

        // With bit 2 set, events with the same key and flags are equal whatever their value or
        // metadata. Otherwise value and metadata must also match, with null matching only null.
        if ((flags & 2) == 2) {
            return true;
        } else {
            if (value != null ? !value.equals(event.value) : event.value != null) return false;
            return metadata != null ? metadata.equals(event.metadata) : event.metadata == null;
        }
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + flags;
        if ((flags & 2) == 2) {
            return result;
        } else {
            result = 31 * result + (value != null ? value.hashCode() : 0);
            result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
            return result;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb;
        // The aggregates are printed only when all three are set, and the quote after value or
        // minValue is appended once below for both branches.
        if (sumValue != null && maxValue != null && minValue != null) {
            sb = new StringBuilder("Event{");
            sb.append("key='").append(key).append('\'');
            sb.append(", tempIds='").append(tempIds).append('\'');
            sb.append(", value='").append(value).append('\'');
            sb.append(", sumValue='").append(sumValue).append('\'');
            sb.append(", maxValue='").append(maxValue).append('\'');
            sb.append(", minValue='").append(minValue);
        } else {
            sb = new StringBuilder("Event{");
            sb.append("key='").append(key).append('\'');
            sb.append(", tempIds='").append(tempIds).append('\'');
            sb.append(", value='").append(value);
        }
        sb.append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", metadata='").append(metadata).append('\'');
        sb.append(", timestamp=").append(timestamp);
        sb.append(", intervalEnd=").append(intervalEnd);
        sb.append(", count=").append(count);
        sb.append('}');
        return sb.toString();
    }
}
