/*
 * Queues events reported by callers, folds equal events together, and stores them in a SQLite temp
 * table, falling back to an in-memory buffer when a write fails. The public methods only queue
 * events or post messages, and database work happens on one worker thread through handleMessage,
 * which dispatches to the collect, query, remove and clear routines. Removing a batch deletes its
 * temp rows and, in the same transaction, inserts or merges copies into a perm table that is
 * trimmed to 1000 rows. Compiled statements are cached per statement type and dropped whenever the
 * connection is closed or the file deleted, and an idle timer closes the connection after five
 * minutes without messages.
 */
package ru.pelraro.libnotify.storage.events;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Message;
import android.text.format.DateFormat;

import dagger.Lazy;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.ComponentDispatcher;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;

/**
 * Serves as both the storage API for callers and the MessageHandler that the worker dispatcher
 * calls back. Apart from pendingEvents, which callers fill from any thread, the fields are read
 * and written only by routines reached through handleMessage or by the fatal-error handler.
 */
public final class EventStorage2 implements EventStorage, MessageHandler {

    private static final String TAG = "EventStorage";

    private final Context context;
    private final SQLiteOpenHelper dbHelper;
    private final ApplicationModule.ApplicationStartConfig config;
    private final MessageBus messageBus;
    private final ComponentDispatcher dispatcher;
    private final Lazy<NotificationPreferences> settingsLazy;
    /**
     * Lock-free queue that addEvent and addEventWithParams fill from caller threads.
     * collectPendingEvents drains it on the worker, so an event waits here only until the next
     * collect pass.
     */
    private final ConcurrentLinkedQueue<Event> pendingEvents = new ConcurrentLinkedQueue<Event>();
    /**
     * Fallback store for collected events that could not be written to the temp table. While it
     * holds entries, new batches are merged here instead of going to the database, count queries
     * add its size, and temp-event pages are topped up from it.
     */
    private final PriorityEntryCache memoryBuffer = new PriorityEntryCache();
    /**
     * Holds compiled statements indexed by StatementType ordinal, each compiled on first use.
     * closeDatabase and deleteDatabase null every slot because a statement compiled against a
     * closed connection cannot be reused.
     */
    private SQLiteStatement[] statementCache = new SQLiteStatement[EventDbHelper.StatementType.values().length];
    /**
     * Becomes true only after the perm-table size check in removeTempEvents finishes without
     * error, so trimming runs once per instance. A failed check leaves it false, and the next
     * removal retries.
     */
    private boolean permTableChecked = false;

    /**
     * Only stores collaborators and opens no database. The dispatcher owns a worker thread with
     * the given name and routes its messages to this object's handleMessage. It reports uncaught
     * worker errors through FatalErrorHandler, which closes the database before passing the error
     * to the injected handler.
     */
    @Inject
    EventStorage2(
        Context context,
        SQLiteOpenHelper dbHelper,
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
        ApplicationModule.ApplicationStartConfig config,
        MessageBus messageBus,
        Lazy<NotificationPreferences> settingsLazy) {
        this.context = context;
        this.config = config;
        this.messageBus = messageBus;
        this.settingsLazy = settingsLazy;
        this.dbHelper = dbHelper;
        this.dispatcher = new ComponentDispatcher(
            "libnotify_event_storage_worker",
            this,
            new FatalErrorHandler(uncaughtExceptionHandler));
    }

    /**
     * Writes one collected batch into the temp table inside a single transaction and returns the
     * sum of the events' count fields, so three entries with counts 1, 4 and 2 return 7. On any
     * failure the rows are rolled back and the whole batch goes into memoryBuffer instead. The
     * returned count then comes from mergeIntoMemory, so the caller sees the same total either
     * way.
     */
    private int saveCollectedEvents(Map<Event, Event> events) {
        long stTime = System.nanoTime();
        SQLiteDatabase db = null;
        Exception error = null;
        int tmpEventsCount = 0;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            tmpEventsCount = 0;
            for (Map.Entry<Event, Event> entry : events.entrySet()) {
                Event event = entry.getValue();
                // Sums count rather than entries, because collectPendingEvents folds repeated
                // events into one entry whose count grows.
                tmpEventsCount += event.count;
                if (config.isDebugMode()) {
                    if (Event.isBitTwoSet(event.flags)) {
                        FileLog.v(TAG, "collect property: %s", event);
                    } else {
                        FileLog.v(TAG, "collect event: %s", event);
                    }
                }
                // One compiled insert is reused for every row of the batch and for later batches
                // until the cache is cleared.
                SQLiteStatement statement = statementCache[EventDbHelper.StatementType.INSERT_TEMP_EVENT_STATEMENT.ordinal()];
                if (statement == null) {
                    statement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.INSERT_TEMP_EVENT_STATEMENT));
                    statementCache[EventDbHelper.StatementType.INSERT_TEMP_EVENT_STATEMENT.ordinal()] = statement;
                }
                // Clears the previous row's values. Parameter 10 is bound only when metadata is
                // present, so without this reset a row with no metadata would carry the previous
                // row's metadata.
                statement.clearBindings();
                statement.bindString(1, event.sessionId);
                statement.bindString(2, event.key);
                if (event.value == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, event.value);
                }
                if (event.sumValue == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, event.sumValue);
                }
                if (event.maxValue == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, event.maxValue);
                }
                if (event.minValue == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, event.minValue);
                }
                statement.bindLong(7, event.timestamp);
                statement.bindLong(8, event.count);
                statement.bindLong(9, event.flags);
                // When metadata is null the parameter is left unbound, and after clearBindings it
                // is stored as NULL.
                if (event.metadata != null) {
                    statement.bindString(10, event.metadata);
                }
                statement.execute();
            }
            // Marks the batch for commit. If any insert threw before this line, endTransaction in
            // finally rolls back every row of the batch.
            db.setTransactionSuccessful();
            if (config.isDebugMode()) {
                FileLog.d(TAG, "query [%s] time: %d", "insert temp events",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - stTime));
            }
        } catch (SQLException e) {
            error = e;
        } catch (Throwable th) {
            error = new Exception(th);
        } finally {
            // endTransaction runs only while a transaction is still open. An error it throws
            // replaces any earlier one, so the batch still falls back to memory.
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (SQLException e) {
                error = e;
            }
        }
        if (error != null) {
            FileLog.e(TAG, "Failed to collect events", error);
            // A corrupt or unopenable file is deleted so that the next getWritableDatabase call
            // starts from a new file. The batch is kept in memory and is not retried here.
            if ((error instanceof SQLiteDatabaseCorruptException)
                || (error instanceof SQLiteCantOpenDatabaseException)) {
                deleteDatabase();
            }
            tmpEventsCount = mergeIntoMemory(events);
        } else {
            // The rows are now in the table, so the event objects are recycled. On the failure
            // path they are not recycled, because they were handed to memoryBuffer.
            Event.recycleAll(events.values());
        }
        // Debug-only trace. db is null when getWritableDatabase failed, and logTempEvents then
        // does nothing.
        logTempEvents(db);
        return tmpEventsCount;
    }

    /**
     * Debug-only dump of the temp state. It reads every temp row, groups those rows and the
     * memoryBuffer entries by Event equality to count distinct categories, and logs the totals
     * with the first and last timestamps. Read errors are logged and swallowed, so tracing never
     * breaks the caller.
     */
    private void logTempEvents(SQLiteDatabase db) {
        if (config.isDebugMode() && db != null) {
            Map<Event, LinkedList<Event>> jointEvents = new HashMap<Event, LinkedList<Event>>();
            LinkedList<Event> allEvents = new LinkedList<Event>();
            Cursor cursor = null;
            try {
                // Integer.MAX_VALUE as the limit makes the query return the whole temp table
                // through one cursor.
                cursor = db.rawQuery(EventDbHelper.selectTempEventsSql(Integer.MAX_VALUE), null);
                if (cursor.moveToFirst()) {
                    do {
                        Event event = Event.fromCursor(cursor);
                        // Events that compare equal share one list, so jointEvents.size() counts
                        // distinct categories: five rows of two kinds give 2.
                        LinkedList<Event> jointEventsList = jointEvents.get(event);
                        if (jointEventsList == null) {
                            jointEventsList = new LinkedList<Event>();
                            jointEvents.put(event, jointEventsList);
                        }
                        jointEventsList.add(event);
                        allEvents.add(event);
                    } while (cursor.moveToNext());
                } else {
                    FileLog.v(TAG, "temp db is empty");
                }
            } catch (Throwable e) {
                FileLog.e(TAG, "failed to read temp events for tracing", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Records where the database rows end. Only those rows, and not the memoryBuffer
            // entries appended next, are recycled at the end.
            int tempRowsCount = allEvents.size();
            if (!memoryBuffer.entries.isEmpty()) {
                Iterator<Event> events = memoryBuffer.getIterator();
                while (events.hasNext()) {
                    Event event = events.next();
                    LinkedList<Event> jointEventsList = jointEvents.get(event);
                    if (jointEventsList == null) {
                        jointEventsList = new LinkedList<Event>();
                        jointEvents.put(event, jointEventsList);
                    }
                    jointEventsList.add(event);
                    allEvents.add(event);
                }
            }
            // The dates come from the list's first and last elements in insertion order. When both
            // sources have data, the range runs from the first temp row to the last memory entry.
            if (!allEvents.isEmpty()) {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(allEvents.getFirst().timestamp);
                String pattern = "dd-MM-yyyy hh:mm:ss:sss";
                String startEventDate = DateFormat.format(pattern, calendar).toString();
                calendar.setTimeInMillis(allEvents.getLast().timestamp);
                String endEventDate = DateFormat.format(pattern, calendar).toString();
                FileLog.v(TAG,
                    "events in temp db count: %d\n" +
                        "events in temp memory count: %d\n" +
                        "event categories in temp db count: %d\n" +
                        "from %s(%d) to %s(%d)",
                    allEvents.size(),
                    memoryBuffer.entries.size(),
                    jointEvents.size(),
                    startEventDate, allEvents.getFirst().timestamp,
                    endEventDate, allEvents.getLast().timestamp);
            }
            // Rows read only for tracing are recycled after their last use. The memoryBuffer
            // entries appended after them are still live and must not be recycled.
            Event.recycleAll(allEvents.subList(0, tempRowsCount));
        }
    }

    /**
     * Copies each removed temp event into the perm table through insertOrUpdatePermEvent. An event
     * is skipped when the "notify_save_events" key is not tracked in the settings or when
     * Event.isBitOneSet reports its flags. This runs inside the caller's transaction and handles
     * only SQLiteFullException, so any other error propagates and rolls back the whole removal.
     */
    private void savePermEvents(SQLiteDatabase db, List<Event> events) {
        try {
            int insertedCount = 0;
            int updatedCount = 0;
            int notCollected = 0;
            long updateInsertSum = 0;
            for (Event event : events) {
                // The settings check is repeated for each event. Dagger's Lazy resolves
                // NotificationPreferences on the first get and returns the same instance
                // afterwards.
                if (settingsLazy.get().isTrackedKey("notify_save_events") && !Event.isBitOneSet(event.flags)) {
                    long stTime = System.nanoTime();
                    if (insertOrUpdatePermEvent(db, event)) {
                        ++updatedCount;
                    } else {
                        ++insertedCount;
                    }
                    updateInsertSum += (System.nanoTime() - stTime);
                } else {
                    ++notCollected;
                }
            }
            if (config.isDebugMode()) {
                int totalCount = insertedCount + updatedCount;
                // Guards the division. With no inserts or updates the average is 0, and three
                // writes taking 9 ms in total report 3 ms.
                long averageUpdateInsertTime = totalCount == 0 ? 0 : updateInsertSum / totalCount;
                FileLog.v(TAG,
                    "inserted into perm db count: %d\n" +
                        "updated in perm db count: %d\n" +
                        "skipped in perm db count: %d\n" +
                        "average insert/update time: %d",
                    insertedCount,
                    updatedCount,
                    notCollected,
                    TimeUnit.NANOSECONDS.toMillis(averageUpdateInsertTime));
            }
        } catch (SQLiteFullException e) {
            FileLog.e(TAG, "Failed to insert perm events");
            if (db != null) {
                try {
                    SQLiteStatement statement = db.compileStatement(EventDbHelper.deleteAllPermEventsSql);
                    int deletedCount = statement.executeUpdateDelete();
                    FileLog.d(TAG, "All %d perm events deleted", deletedCount);
                } catch (SQLiteFullException fe) {
                    FileLog.e(TAG, "Failed to delete perm events", fe);
                }
            }
        }
    }

    /**
     * Loads perm rows for the given key and value (requestPermEvents passes null for both) and
     * hands all of them to the listener in one call, with the total equal to the list size. Any
     * exception, including one thrown by the listener, is reported through onError. The cursor is
     * closed in every case.
     */
    private void queryPermEvents(String key,
                                 String value,
                                 PageLoadListener listener) {
        FileLog.v(TAG, "query perm events (%s, %s)", key, value);
        Cursor cursor = null;
        try {
            long stTime = System.nanoTime();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(EventDbHelper.selectPermEventsByKeySql(key, value), null);
            LinkedList<Event> events = new LinkedList<Event>();
            if (cursor.moveToFirst()) {
                do {
                    events.add(Event.obtainFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            if (config.isDebugMode()) {
                for (Event event : events) {
                    FileLog.v(TAG, "perm event %s", event);
                }
            }
            // The listener runs on the worker thread while the cursor is still open. The cursor is
            // closed in finally.
            listener.onPagesLoaded(events.size(), events);
            if (config.isDebugMode()) {
                FileLog.d(TAG, "query [%s] time: %d", "select perm events",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - stTime));
            }
        } catch (Exception e) {
            listener.onError(e);
            FileLog.e(TAG, "failed to query perm events", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Debug-only listing of a page chosen for a temp-events query. Entries are tagged as
     * properties when Event.isBitTwoSet reports their flags.
     */
    private void logSelectedTempEvents(LinkedList<Event> events) {
        if (config.isDebugMode()) {
            for (Event e : events) {
                if (Event.isBitTwoSet(e.flags)) {
                    FileLog.v(TAG, "selected temp property %s", e);
                } else {
                    FileLog.v(TAG, "selected temp event %s", e);
                }
            }
        }
    }

    /**
     * Writes one event to the perm table. It returns true when an existing row was updated or
     * replaced and false when a new row was inserted, and savePermEvents uses the result only for
     * its statistics. Events for which Event.isBitTwoSet holds are matched by key and updated
     * first. Other events are inserted first and, on a unique-constraint conflict, added to the
     * existing row.
     */
    private boolean insertOrUpdatePermEvent(SQLiteDatabase db,
                                            Event event) {
        if (Event.isBitTwoSet(event.flags)) {
            try {
                // The update binds value, timestamp and key, so the latest value overwrites the
                // stored one for that key.
                SQLiteStatement updateStatement = statementCache[EventDbHelper.StatementType.UPDATE_PERM_PROPERTY_STATEMENT.ordinal()];
                if (updateStatement == null) {
                    updateStatement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.UPDATE_PERM_PROPERTY_STATEMENT));
                    statementCache[EventDbHelper.StatementType.UPDATE_PERM_PROPERTY_STATEMENT.ordinal()] = updateStatement;
                }
                updateStatement.clearBindings();
                if (event.value == null) {
                    updateStatement.bindNull(1);
                } else {
                    updateStatement.bindString(1, event.value);
                }
                updateStatement.bindLong(2, event.timestamp);
                updateStatement.bindString(3, event.key);
                int updatedCount = updateStatement.executeUpdateDelete();
                // The update count gives three outcomes. With no row for the key, one row is
                // inserted. With exactly one row, the update is complete. With more than one row,
                // the key is duplicated and is rebuilt below as a single row.
                if (updatedCount == 0) {
                    SQLiteStatement insertStatement = statementCache[EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT.ordinal()];
                    if (insertStatement == null) {
                        insertStatement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT));
                        statementCache[EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT.ordinal()] = insertStatement;
                    }
                    insertStatement.clearBindings();
                    // groupKey is derived once and stored on the event so later statements reuse
                    // it. When flag bit 2 is set it is the key alone; otherwise it is the key
                    // followed by the value. For example, key "open" with value "42" gives
                    // "open42", and with a null value it gives "open".
                    if (event.groupKey == null) {
                        boolean isBitTwoSet = (event.flags & 2) == 2;
                        event.groupKey = isBitTwoSet
                            ? event.key : event.key + (event.value == null ? "" : event.value);
                    }
                    insertStatement.bindString(1, event.groupKey);
                    insertStatement.bindString(2, event.key);
                    if (event.value == null) {
                        insertStatement.bindNull(3);
                    } else {
                        insertStatement.bindString(3, event.value);
                    }
                    if (event.sumValue == null) {
                        insertStatement.bindNull(4);
                    } else {
                        insertStatement.bindLong(4, event.sumValue);
                    }
                    if (event.maxValue == null) {
                        insertStatement.bindNull(5);
                    } else {
                        insertStatement.bindLong(5, event.maxValue);
                    }
                    if (event.minValue == null) {
                        insertStatement.bindNull(6);
                    } else {
                        insertStatement.bindLong(6, event.minValue);
                    }
                    insertStatement.bindLong(7, event.timestamp);
                    insertStatement.bindLong(8, event.count);
                    insertStatement.execute();
                    return false;
                } else if (updatedCount == 1) {
                    return true;
                } else {
                    // For duplicate rows of one key, all of them are deleted, and the delete count
                    // must equal the update count (3 updated, then 3 deleted) or the method
                    // throws. A single fresh row is then inserted. The throw aborts the caller's
                    // transaction.
                    SQLiteStatement deleteStatement = statementCache[EventDbHelper.StatementType.DELETE_PERM_PROPERTY_STATEMENT.ordinal()];
                    if (deleteStatement == null) {
                        deleteStatement = db.compileStatement(EventDbHelper.sqlFor(
                            EventDbHelper.StatementType.DELETE_PERM_PROPERTY_STATEMENT));
                        statementCache[EventDbHelper.StatementType.DELETE_PERM_PROPERTY_STATEMENT.ordinal()] = deleteStatement;
                    }
                    deleteStatement.clearBindings();
                    deleteStatement.bindString(1, event.key);
                    int deletedCount = deleteStatement.executeUpdateDelete();
                    if (deletedCount != updatedCount) {
                        FileLog.e(TAG,
                            String.format(Locale.US,
                                "Failed to delete property (deleted count: %d, updated count: %d)",
                                deletedCount, updatedCount));
                        throw new IllegalStateException("Failed to delete property");
                    }
                    SQLiteStatement insertStatement = statementCache[EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT.ordinal()];
                    if (insertStatement == null) {
                        insertStatement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT));
                        statementCache[EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT.ordinal()] = insertStatement;
                    }
                    insertStatement.clearBindings();
                    // Same groupKey derivation as in the insert path above.
                    if (event.groupKey == null) {
                        boolean isBitTwoSet = (event.flags & 2) == 2;
                        event.groupKey = isBitTwoSet
                            ? event.key : event.key + (event.value == null ? "" : event.value);
                    }
                    insertStatement.bindString(1, event.groupKey);
                    insertStatement.bindString(2, event.key);
                    if (event.value == null) {
                        insertStatement.bindNull(3);
                    } else {
                        insertStatement.bindString(3, event.value);
                    }
                    if (event.sumValue == null) {
                        insertStatement.bindNull(4);
                    } else {
                        insertStatement.bindLong(4, event.sumValue);
                    }
                    if (event.maxValue == null) {
                        insertStatement.bindNull(5);
                    } else {
                        insertStatement.bindLong(5, event.maxValue);
                    }
                    if (event.minValue == null) {
                        insertStatement.bindNull(6);
                    } else {
                        insertStatement.bindLong(6, event.minValue);
                    }
                    insertStatement.bindLong(7, event.timestamp);
                    insertStatement.bindLong(8, event.count);
                    insertStatement.execute();
                    return true;
                }
            } catch (SQLiteConstraintException unique) {
                SQLiteStatement insertStatement = statementCache[EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT.ordinal()];
                if (insertStatement == null) {
                    insertStatement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT));
                    statementCache[EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT.ordinal()] = insertStatement;
                }
                insertStatement.clearBindings();
                if (event.groupKey == null) {
                    boolean isBitTwoSet = (event.flags & 2) == 2;
                    event.groupKey = isBitTwoSet
                        ? event.key : event.key + (event.value == null ? "" : event.value);
                }
                insertStatement.bindString(1, event.groupKey);
                insertStatement.bindString(2, event.key);
                if (event.value == null) {
                    insertStatement.bindNull(3);
                } else {
                    insertStatement.bindString(3, event.value);
                }
                if (event.sumValue == null) {
                    insertStatement.bindNull(4);
                } else {
                    insertStatement.bindLong(4, event.sumValue);
                }
                if (event.maxValue == null) {
                    insertStatement.bindNull(5);
                } else {
                    insertStatement.bindLong(5, event.maxValue);
                }
                if (event.minValue == null) {
                    insertStatement.bindNull(6);
                } else {
                    insertStatement.bindLong(6, event.minValue);
                }
                insertStatement.bindLong(7, event.timestamp);
                insertStatement.bindLong(8, event.count);
                insertStatement.execute();
                return false;
            }
        } else {
            // Non-property events are inserted first. A constraint conflict, caught below, turns
            // the insert into an update of the row bound by the same groupKey.
            try {
                SQLiteStatement insertStatement = statementCache[EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT.ordinal()];
                if (insertStatement == null) {
                    insertStatement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT));
                    statementCache[EventDbHelper.StatementType.INSERT_PERM_EVENT_STATEMENT.ordinal()] = insertStatement;
                }
                insertStatement.clearBindings();
                if (event.groupKey == null) {
                    boolean isBitTwoSet = (event.flags & 2) == 2;
                    event.groupKey = isBitTwoSet
                        ? event.key : event.key + (event.value == null ? "" : event.value);
                }
                insertStatement.bindString(1, event.groupKey);
                insertStatement.bindString(2, event.key);
                if (event.value == null) {
                    insertStatement.bindNull(3);
                } else {
                    insertStatement.bindString(3, event.value);
                }
                if (event.sumValue == null) {
                    insertStatement.bindNull(4);
                } else {
                    insertStatement.bindLong(4, event.sumValue);
                }
                if (event.maxValue == null) {
                    insertStatement.bindNull(5);
                } else {
                    insertStatement.bindLong(5, event.maxValue);
                }
                if (event.minValue == null) {
                    insertStatement.bindNull(6);
                } else {
                    insertStatement.bindLong(6, event.minValue);
                }
                insertStatement.bindLong(7, event.timestamp);
                insertStatement.bindLong(8, event.count);
                insertStatement.execute();
                return false;
            } catch (SQLiteConstraintException unique) {
                SQLiteStatement updateStatement;
                // Numeric events (no text value, with sum, max and min all set) use the long
                // update, which also binds sum, max and min. Any other event updates only count
                // and timestamp. An event with sum 10, max 7 and min 3 takes the first form.
                if (event.value == null && event.sumValue != null && event.minValue != null && event.maxValue != null) {
                    updateStatement = statementCache[EventDbHelper.StatementType.UPDATE_PERM_EVENT_LONG_STATEMENT.ordinal()];
                    if (updateStatement == null) {
                        updateStatement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.UPDATE_PERM_EVENT_LONG_STATEMENT));
                        statementCache[EventDbHelper.StatementType.UPDATE_PERM_EVENT_LONG_STATEMENT.ordinal()] = updateStatement;
                    }
                    updateStatement.clearBindings();
                    updateStatement.bindLong(1, event.count);
                    updateStatement.bindLong(2, event.sumValue);
                    updateStatement.bindLong(3, event.maxValue);
                    updateStatement.bindLong(4, event.minValue);
                    updateStatement.bindLong(5, event.timestamp);
                    if (event.groupKey == null) {
                        boolean isBitTwoSet = (event.flags & 2) == 2;
                        event.groupKey = isBitTwoSet
                            ? event.key : event.key + (event.value == null ? "" : event.value);
                    }
                    updateStatement.bindString(6, event.groupKey);
                } else {
                    updateStatement = statementCache[EventDbHelper.StatementType.UPDATE_PERM_EVENT_STATEMENT.ordinal()];
                    if (updateStatement == null) {
                        updateStatement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.UPDATE_PERM_EVENT_STATEMENT));
                        statementCache[EventDbHelper.StatementType.UPDATE_PERM_EVENT_STATEMENT.ordinal()] = updateStatement;
                    }
                    updateStatement.clearBindings();
                    updateStatement.bindLong(1, event.count);
                    updateStatement.bindLong(2, event.timestamp);
                    if (event.groupKey == null) {
                        boolean isBitTwoSet = (event.flags & 2) == 2;
                        event.groupKey = isBitTwoSet
                            ? event.key : event.key + (event.value == null ? "" : event.value);
                    }
                    updateStatement.bindString(3, event.groupKey);
                }
                long updatedCount = updateStatement.executeUpdateDelete();
                // Exactly one row must match the groupKey. Any other count throws and rolls back
                // the caller's transaction.
                if (updatedCount != 1) {
                    FileLog.e(TAG,
                        String.format(Locale.US, "Failed to update event (updated count: %d)",
                            updatedCount));
                    throw new IllegalStateException("Failed to update event");
                }
                return true;
            }
        }
    }

    /**
     * Adds every temp id of the events to ids, which the caller then uses for the delete, and
     * reports whether the ids form one unbroken run. Each event must carry tempIds, or the method
     * throws. The ids {5, 6, 7} return true and {5, 7} return false, so a true result lets the
     * caller delete them with one range statement.
     */
    private boolean checkIdRange(List<Event> events,
                                 TreeSet<Long> ids) {
        long startTime = System.nanoTime();
        for (Event event : events) {
            if (event.tempIds == null) {
                throw new IllegalStateException("Temporary event must have an assigned tempId");
            }
            ids.addAll(event.tempIds);
        }
        boolean inRange = true;
        // The loop starts at the smallest id, so its first step compares that id with itself, and
        // the equals check skips it. After that, each id must be exactly one more than the
        // previous one, or the walk stops with false.
        Long current = ids.first();
        for (Long next : ids) {
            if (current.equals(next)) {
                continue;
            }
            if (current == next - 1) {
                current = next;
            } else {
                inRange = false;
                break;
            }
        }
        if (config.isDebugMode()) {
            FileLog.d(TAG, "query [%s] time: %d", "check range",
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
        }
        if (config.isDebugMode()) {
            FileLog.v(TAG, "event range (%d, %d) check result: %s",
                ids.first(), ids.last(), inRange);
        }
        return inRange;
    }

    /**
     * Moves a collected batch into memoryBuffer through join and returns the sum of the events'
     * count fields, the same total saveCollectedEvents returns on success. The events are not
     * recycled here.
     */
    private int mergeIntoMemory(Map<Event, Event> eventsMap) {
        int count = 0;
        for (Map.Entry<Event, Event> entry : eventsMap.entrySet()) {
            Event event = entry.getValue();
            count += event.count;
            memoryBuffer.join(event);
        }
        FileLog.d(TAG, "In memory events count: %d, collected count: %d",
            memoryBuffer.entries.size(), eventsMap.size());
        return count;
    }

    /**
     * Drains pendingEvents, folding events that compare equal into one entry. It writes the result
     * to the temp table, or to memoryBuffer while that buffer is not empty, and posts
     * EVENT_STORAGE_EVENTS_COLLECTED with the total count. The query handlers call it first so
     * that recently added events are part of their results.
     */
    private void collectPendingEvents() {
        Map<Event, Event> eventsMap = null;
        Event event;
        // The map is created only for the first polled event, so an empty queue returns before any
        // logging, database work or bus message.
        while ((event = pendingEvents.poll()) != null) {
            if (eventsMap == null) {
                eventsMap = new HashMap<Event, Event>();
            }
            // The HashMap lookup uses Event's equals and hashCode. The stored entry is the first
            // event of its group, and later ones are folded into it and then recycled.
            Event destinationEvent = eventsMap.get(event);
            if (destinationEvent != null) {
                if (!destinationEvent.equals(event)) {
                    throw new IllegalArgumentException("Event filter key must be equal before joining");
                }
                destinationEvent.count += event.count;
                // For properties the newer sample wins. When the incoming timestamp is equal or
                // later, its value, session and metadata replace the stored ones, while count
                // still adds up. Values "a" at 100 and "b" at 200 give "b" at 200 with count 2.
                boolean isBitTwoSet = (destinationEvent.flags & 2) == 2;
                if (isBitTwoSet) {
                    long destinationEventTimestamp = destinationEvent.timestamp;
                    long eventTimestamp = event.timestamp;
                    if (destinationEventTimestamp <= eventTimestamp) {
                        destinationEvent.timestamp = event.timestamp;
                        destinationEvent.value = event.value;
                        destinationEvent.sessionId = event.sessionId;
                        destinationEvent.metadata = event.metadata;
                    }
                } else {
                    // For other events only timestamp and session follow the newest sample, and
                    // the numeric aggregates combine. Sums 10 and 5, max 7 and 4, and min 3 and 1
                    // give sum 15, max 7 and min 1.
                    long destinationEventTimestamp = destinationEvent.timestamp;
                    long eventTimestamp = event.timestamp;
                    if (destinationEventTimestamp <= eventTimestamp) {
                        destinationEvent.timestamp = event.timestamp;
                        destinationEvent.sessionId = event.sessionId;
                    }
                    if (destinationEvent.sumValue != null) {
                        destinationEvent.sumValue += event.sumValue;
                        destinationEvent.maxValue = Math.max(destinationEvent.maxValue, event.maxValue);
                        destinationEvent.minValue = Math.min(destinationEvent.minValue, event.minValue);
                    }
                }
                // Temp ids are merged so that the row ids of every folded event stay attached to
                // the surviving entry.
                if ((destinationEvent.tempIds != null) && (event.tempIds != null) && !event.tempIds.isEmpty()) {
                    destinationEvent.tempIds.addAll(event.tempIds);
                }
                // The folded event's data now lives in destinationEvent, so the object is
                // recycled.
                Event.recycle(event);
            } else {
                eventsMap.put(event, event);
            }
        }
        if (eventsMap == null) {
            // nothing to collect
            return;
        }
        FileLog.v(TAG, "collect events (count = %d)", eventsMap.size());
        int tmpEventsCount = 0;
        // While memoryBuffer holds anything, new batches join it rather than the table. In temp
        // pages, memory entries then follow the database rows.
        if (memoryBuffer.entries.isEmpty()) {
            tmpEventsCount = saveCollectedEvents(eventsMap);
        } else {
            tmpEventsCount = mergeIntoMemory(eventsMap);
        }
        // The posted count is the sum of count fields, not the number of entries. Three queued
        // copies of one event give one entry and a count of 3.
        messageBus.post(MessageBusUtils.createOneArg(BusMessageType.EVENT_STORAGE_EVENTS_COLLECTED, tmpEventsCount));
    }

    /**
     * Debug-only dump of the perm table. It groups all rows by groupKey, deriving it when a row
     * has none, then logs the total rows, the distinct groups and the first and last timestamps.
     * Rows are recycled afterwards, and read errors are logged and swallowed.
     */
    private void logPermEvents(SQLiteDatabase db) {
        if (config.isDebugMode() && db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(EventDbHelper.selectAllPermEventsSql(), null);
                Map<String, LinkedList<Event>> jointEvents = new HashMap<String, LinkedList<Event>>();
                LinkedList<Event> allEvents = new LinkedList<Event>();
                if (cursor.moveToFirst()) {
                    do {
                        Event event = Event.obtainFromCursor(cursor);
                        if (event.groupKey == null) {
                            boolean isBitTwoSet = (event.flags & 2) == 2;
                            event.groupKey = isBitTwoSet
                                ? event.key : event.key + (event.value == null ? "" : event.value);
                        }
                        LinkedList<Event> jointEventsList = jointEvents.get(event.groupKey);
                        if (jointEventsList == null) {
                            jointEventsList = new LinkedList<Event>();
                            jointEvents.put(event.groupKey, jointEventsList);
                        }
                        jointEventsList.add(event);
                        allEvents.add(event);
                    } while (cursor.moveToNext());
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(allEvents.getFirst().timestamp);
                    String pattern = "dd-MM-yyyy hh:mm:ss:sss";
                    String startEventDate = DateFormat.format(pattern, calendar).toString();
                    calendar.setTimeInMillis(allEvents.getLast().timestamp);
                    String endEventDate = DateFormat.format(pattern, calendar).toString();
                    FileLog.v(TAG,
                        "events in perm db count: %d\n" +
                            "event categories in perm db count: %d\n" +
                            "from %s(%d) to %s(%d)",
                        allEvents.size(),
                        jointEvents.size(),
                        startEventDate, allEvents.getFirst().timestamp,
                        endEventDate, allEvents.getLast().timestamp);
                }
                Event.recycleAll(allEvents);
            } catch (Throwable e) {
                FileLog.e(TAG, "failed to read perm events for tracing", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Handles a batch posted by addEvents. Entries held in memory are removed there, and the rest
     * are deleted from the temp table and copied to the perm table in one transaction. It then
     * trims the perm table once per instance and finishes with debug traces.
     */
    private void removeTempEvents(List<Event> events) {
        FileLog.v(TAG, "remove tmp events (size = %d)", events.size());
        if (events.isEmpty()) {
            // nothing to remove
            return;
        }
        // The list that memoryBuffer.remove returns is what this method goes on to delete from the
        // database. When that list is empty, nothing is deleted from storage.
        events = memoryBuffer.remove(events);
        if (events.isEmpty()) {
            FileLog.d(TAG, "No storage events to remove, in memory temp count: %d", memoryBuffer.entries.size());
            return;
        }
        long stTime = System.nanoTime();
        SQLiteDatabase db = null;
        Exception error = null;
        try {
            TreeSet<Long> ids = new TreeSet<Long>();
            boolean checkResult = checkIdRange(events, ids);
            FileLog.v(TAG, "remove tmp events (has range = %s)", checkResult);
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // A contiguous id run is deleted with one range statement, and the number of affected
            // rows must equal the number of ids: ids 10 to 14 must delete 5 rows. Otherwise each
            // id is deleted on its own and must remove exactly one row. Any mismatch throws and
            // rolls back the transaction.
            if (checkResult) {
                SQLiteStatement statement = statementCache[EventDbHelper.StatementType.DELETE_TEMP_EVENT_RANGE_STATEMENT.ordinal()];
                if (statement == null) {
                    statement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.DELETE_TEMP_EVENT_RANGE_STATEMENT));
                    statementCache[EventDbHelper.StatementType.DELETE_TEMP_EVENT_RANGE_STATEMENT.ordinal()] = statement;
                }
                statement.clearBindings();
                statement.bindLong(1, ids.first());
                statement.bindLong(2, ids.last());
                long affectedRows = statement.executeUpdateDelete();
                Long expectedRows = (long) ids.size();
                if (affectedRows != expectedRows) {
                    FileLog.e(TAG,
                        String.format(Locale.US, "Failed to delete ranged events (expected: %d, actual: %d)",
                            expectedRows, affectedRows));
                    throw new IllegalStateException("Failed to delete ranged events");
                }
            } else {
                for (Long id : ids) {
                    SQLiteStatement statement = statementCache[EventDbHelper.StatementType.DELETE_TEMP_EVENT_STATEMENT.ordinal()];
                    if (statement == null) {
                        statement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.DELETE_TEMP_EVENT_STATEMENT));
                        statementCache[EventDbHelper.StatementType.DELETE_TEMP_EVENT_STATEMENT.ordinal()] = statement;
                    }
                    statement.clearBindings();
                    statement.bindLong(1, id);
                    int deletedCount = statement.executeUpdateDelete();
                    if (deletedCount != 1) {
                        throw new IllegalStateException("Failed to delete event");
                    }
                }
            }
            // The perm copies are written in the same transaction as the temp deletes. An error
            // that escapes either step therefore leaves both tables as they were.
            savePermEvents(db, events);
            db.setTransactionSuccessful();
            if (config.isDebugMode()) {
                FileLog.d(TAG, "query [%s] time: %d", "remove temp events",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - stTime));
            }
            // Recycled once the transaction is marked successful. On the error paths the events
            // are left untouched.
            Event.recycleAll(events);
        } catch (SQLException e) {
            error = e;
        } catch (Throwable th) {
            error = new Exception(th);
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (SQLException e) {
                error = e;
            }
        }
        if (error != null) {
            FileLog.e(TAG, "Failed to remove temp events", error);
            // As in saveCollectedEvents, a corrupt or unopenable file is deleted.
            if ((error instanceof SQLiteDatabaseCorruptException)
                || (error instanceof SQLiteCantOpenDatabaseException)) {
                deleteDatabase();
            }
            // After a full-disk failure, every perm row is deleted outside the rolled-back
            // transaction to regain space.
            if ((error instanceof SQLiteFullException) && db != null) {
                try {
                    SQLiteStatement statement = db.compileStatement(EventDbHelper.deleteAllPermEventsSql);
                    int deletedCount = statement.executeUpdateDelete();
                    FileLog.d(TAG, "All %d perm events deleted", deletedCount);
                } catch (SQLiteFullException fe) {
                    FileLog.e(TAG, "Failed to delete perm events", fe);
                }
            }
        }
        // Trims the perm table to at most 1000 rows, once per instance. With 1250 rows, extraCount
        // is 250 and DELETE_PERM_EVENT_STATEMENT is bound with 250. Only the delete runs in a
        // transaction, and trxOpen makes the finally block end only a transaction opened here.
        if (!permTableChecked) {
            FileLog.v(TAG, "check perm table size");
            SQLiteDatabase permDb = null;
            long startTime = System.nanoTime();
            boolean trxOpen = false;
            try {
                permDb = dbHelper.getWritableDatabase();
                SQLiteStatement statement = statementCache[EventDbHelper.StatementType.SELECT_PERM_EVENT_COUNT_STATEMENT.ordinal()];
                if (statement == null) {
                    statement = permDb.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.SELECT_PERM_EVENT_COUNT_STATEMENT));
                    statementCache[EventDbHelper.StatementType.SELECT_PERM_EVENT_COUNT_STATEMENT.ordinal()] = statement;
                }
                statement.clearBindings();
                long permEventsCount = statement.simpleQueryForLong();
                FileLog.v(TAG, "perm events count = %d", permEventsCount);
                long extraCount = permEventsCount - 1000;
                if (extraCount > 0) {
                    trxOpen = true;
                    permDb.beginTransaction();
                    statement = statementCache[EventDbHelper.StatementType.DELETE_PERM_EVENT_STATEMENT.ordinal()];
                    if (statement == null) {
                        statement = permDb.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.DELETE_PERM_EVENT_STATEMENT));
                        statementCache[EventDbHelper.StatementType.DELETE_PERM_EVENT_STATEMENT.ordinal()] = statement;
                    }
                    statement.clearBindings();
                    statement.bindLong(1, extraCount);
                    long deletedCount = statement.executeUpdateDelete();
                    // A count other than extraCount is logged without throwing, so the deletions
                    // still commit.
                    if (deletedCount != extraCount) {
                        FileLog.e(TAG, "failed to remove extra perm events");
                    } else {
                        FileLog.v(TAG, "perm events deleted count = %d", deletedCount);
                    }
                    permDb.setTransactionSuccessful();
                }
                if (config.isDebugMode()) {
                    FileLog.d(TAG, "query [%s] time: %d", "check perm table size",
                        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
                }
                permTableChecked = true;
            } catch (Throwable e) {
                FileLog.e(TAG, "Failed to check perm events table size", e);
            } finally {
                try {
                    if (permDb != null && trxOpen && permDb.inTransaction()) {
                        permDb.endTransaction();
                    }
                } catch (SQLException se) {
                    FileLog.e(TAG, "Failed to check perm events table size (trx)", se);
                }
            }
        }
        // db is null here if opening the database failed, and both traces then do nothing.
        logTempEvents(db);
        logPermEvents(db);
    }

    /**
     * Nulls every cached statement before closing the helper, so the next use recompiles against a
     * fresh connection. Called on the idle timeout, on API_STOP and from FatalErrorHandler.
     */
    private void closeDatabase() {
        for (int i = 0; i < statementCache.length; i++) {
            statementCache[i] = null;
        }
        dbHelper.close();
    }

    /**
     * Drops the cached statements, closes the connection and deletes the database named
     * "collected_events.db" through the context. memoryBuffer is not touched. Used for corrupt or
     * unopenable files and for EVENT_STORAGE_CLEAR.
     */
    private void deleteDatabase() {
        FileLog.d(TAG, "delete database started");
        for (int i = 0; i < statementCache.length; i++) {
            statementCache[i] = null;
        }
        dbHelper.close();
        if (!context.deleteDatabase("collected_events.db")) {
            FileLog.e(TAG, "failed to delete database");
        }
        FileLog.d(TAG, "database has been dropped successfully");
    }

    /**
     * Discards uncollected events at once on the caller's thread, then asks the worker to delete
     * the database file. Events already in memoryBuffer remain.
     */
    @Override
    public void flushEvents() {
        pendingEvents.clear();
        dispatcher.getDispatcher().sendMessage(MessageBusUtils.createOneArg(BusMessageType.EVENT_STORAGE_CLEAR, null));
    }

    /**
     * Posts the query to the worker. The argument order limit, excludeEvents, listener must match
     * the indexes handleMessage reads, and the listener is called on the worker thread.
     */
    @Override
    public void requestTempEvents(int limit,
                                  List<Event> excludeEvents,
                                  PageLoadListener listener) {
        Message message = MessageBusUtils.createMultipleArgs(
            BusMessageType.EVENT_STORAGE_QUERY_TEMP_EVENTS, new Object[]{limit, excludeEvents, listener});
        dispatcher.getDispatcher().sendMessage(message);
    }

    /**
     * Wraps one value in an Event, queues it, and restarts a 500 ms collect timer. Removing the
     * pending message first means a burst of calls leads to a single collect pass 500 ms after the
     * last call.
     */
    @Override
    public void addEvent(
        String key,
        Object value,
        String sessionId,
        String metadata,
        int flags,
        long timestamp) {
        Event ev;
        // Null values and flags for which Event.isBitTwoSet holds keep the object, and so do
        // Strings. Long and Integer values go through obtainWithLong. int, long and String arrays
        // become text, so new int[]{1, 2} becomes "[1, 2]". Any other object is passed on
        // unchanged.
        if ((value == null) || Event.isBitTwoSet(flags)) {
            ev = Event.obtainWithObject(key, value, sessionId, metadata, flags, timestamp);
        } else if (value instanceof String) {
            ev = Event.obtainWithObject(key, value, sessionId, metadata, flags, timestamp);
        } else {
            Long longValue = null;
            if (value instanceof Long) {
                longValue = (Long) value;
            } else if (value instanceof Integer) {
                longValue = ((Integer) value).longValue();
            }
            if (longValue != null) {
                ev = Event.obtainWithLong(key, longValue, sessionId, metadata, flags, timestamp);
            } else {
                Class<?> valueClass = value.getClass();
                if (valueClass.isArray()) {
                    Class<?> componentType = valueClass.getComponentType();
                    if (componentType == int.class) {
                        value = Arrays.toString((int[]) value);
                    } else if (componentType == long.class) {
                        value = Arrays.toString((long[]) value);
                    } else if (componentType == String.class) {
                        value = Arrays.toString((String[]) value);
                    }
                }
                ev = Event.obtainWithObject(key, value, sessionId, metadata, flags, timestamp);
            }
        }
        pendingEvents.offer(ev);
        dispatcher.getDispatcher().removeMessages(BusMessageType.EVENT_STORAGE_COLLECT_EVENT.ordinal());
        dispatcher.getDispatcher().sendEmptyMessageDelayed(BusMessageType.EVENT_STORAGE_COLLECT_EVENT.ordinal(), 500);
    }

    /**
     * Posts the list as EVENT_STORAGE_REMOVE_EVENTS. On the worker, removeTempEvents deletes these
     * events from temp storage and copies them to the perm table.
     */
    @Override
    public void addEvents(List<Event> events) {
        Message message = MessageBusUtils.createOneArg(BusMessageType.EVENT_STORAGE_REMOVE_EVENTS, events);
        dispatcher.getDispatcher().sendMessage(message);
    }

    /**
     * Applies the same conversion as addEvent to each map entry, with all entries sharing
     * sessionId, metadata, flags and timestamp. The collect timer is restarted once, after the
     * whole map is queued. An empty map queues nothing but still restarts the timer.
     */
    @Override
    public void addEventWithParams(
        Map<String, Object> params,
        String sessionId,
        String metadata,
        int flags,
        long timestamp) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Event ev;
            String key = entry.getKey();
            Object value = entry.getValue();
            if ((value == null) || Event.isBitTwoSet(flags)) {
                ev = Event.obtainWithObject(key, value, sessionId, metadata, flags, timestamp);
            } else if (value instanceof String) {
                ev = Event.obtainWithObject(key, value, sessionId, metadata, flags, timestamp);
            } else {
                Long longValue = null;
                if (value instanceof Long) {
                    longValue = (Long) value;
                } else if (value instanceof Integer) {
                    longValue = ((Integer) value).longValue();
                }
                if (longValue != null) {
                    ev = Event.obtainWithLong(key, longValue, sessionId, metadata, flags, timestamp);
                } else {
                    Class<?> valueClass = value.getClass();
                    if (valueClass.isArray()) {
                        Class<?> componentType = valueClass.getComponentType();
                        if (componentType == int.class) {
                            value = Arrays.toString((int[]) value);
                        } else if (componentType == long.class) {
                            value = Arrays.toString((long[]) value);
                        } else if (componentType == String.class) {
                            value = Arrays.toString((String[]) value);
                        }
                    }
                    ev = Event.obtainWithObject(key, value, sessionId, metadata, flags, timestamp);
                }
            }
            pendingEvents.offer(ev);
        }
        dispatcher.getDispatcher().removeMessages(BusMessageType.EVENT_STORAGE_COLLECT_EVENT.ordinal());
        dispatcher.getDispatcher().sendEmptyMessageDelayed(BusMessageType.EVENT_STORAGE_COLLECT_EVENT.ordinal(), 500);
    }

    /**
     * Posts a count query. The worker answers with an empty list and the count as the total.
     */
    @Override
    public void requestTempEventsCount(PageLoadListener listener) {
        Message message = MessageBusUtils.createOneArg(BusMessageType.EVENT_STORAGE_QUERY_TEMP_EVENTS_COUNT, listener);
        dispatcher.getDispatcher().sendMessage(message);
    }

    /**
     * Passes null for both key and value, in the argument order the handler reads.
     */
    @Override
    public void requestPermEvents(PageLoadListener listener) {
        Message message = MessageBusUtils.createMultipleArgs(BusMessageType.EVENT_STORAGE_QUERY_PERM_EVENTS,
            new Object[]{null, null, listener});
        dispatcher.getDispatcher().sendMessage(message);
    }

    /**
     * Work is done only on the worker thread, and a call from another thread reposts the message
     * and returns. Each handled message restarts a five-minute timer whose
     * EVENT_STORAGE_CONNECTION_TIMEOUT closes the database, so the connection stays open only
     * while messages keep arriving.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (!dispatcher.isCurrentThread()) {
            dispatcher.getDispatcher().sendMessage(message);
            return true;
        }
        // Runs before dispatching, so even the timeout message itself schedules a new timer; the
        // timeout case below removes that timer again.
        dispatcher.getDispatcher().removeMessages(BusMessageType.EVENT_STORAGE_CONNECTION_TIMEOUT.ordinal());
        dispatcher.getDispatcher().sendEmptyMessageDelayed(BusMessageType.EVENT_STORAGE_CONNECTION_TIMEOUT.ordinal(),
            TimeUnit.MINUTES.toMillis(5));
        BusMessageType type = MessageBusUtils.getType(message, TAG,
            config.isDebugMode() ? MessageBusUtils.TraceType.EXTENDED : MessageBusUtils.TraceType.NONE);
        switch (type) {
            case EVENT_STORAGE_COLLECT_EVENT:
                collectPendingEvents();
                break;
            // Collects pending events first so they can appear in the page. When excludeEvents is
            // given, the first temp id of its last event is compared with the highest id read by
            // SELECT_MAX_ID_STATEMENT. Equal values answer with excludeEvents itself, without a
            // new query.
            case EVENT_STORAGE_QUERY_TEMP_EVENTS: {
                int limit = MessageBusUtils.getArg(message, Integer.class, 0);
                List<Event> excludeEvents = MessageBusUtils.getArgList(message, Event.class, 1);
                PageLoadListener listener = MessageBusUtils.getArg(message, PageLoadListener.class, 2);
                collectPendingEvents();
                FileLog.v(TAG, "query temp events (limit = %d)", limit);
                Cursor cursor = null;
                Exception error = null;
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    Long excludeIdLeft = null;
                    Long excludeIdRight = null;
                    if (excludeEvents != null) {
                        Event event = excludeEvents.get(0);
                        if (event.tempIds != null && !event.tempIds.isEmpty()) {
                            excludeIdLeft = event.tempIds.peekFirst();
                        }
                        event = excludeEvents.get(excludeEvents.size() - 1);
                        if (event.tempIds != null && !event.tempIds.isEmpty()) {
                            excludeIdRight = event.tempIds.peekFirst();
                        }
                        if (excludeIdRight != null) {
                            long startTime = System.nanoTime();
                            SQLiteStatement statement = statementCache[EventDbHelper.StatementType.SELECT_MAX_ID_STATEMENT.ordinal()];
                            if (statement == null) {
                                statement = db.compileStatement(EventDbHelper.sqlFor(
                                    EventDbHelper.StatementType.SELECT_MAX_ID_STATEMENT));
                                statementCache[EventDbHelper.StatementType.SELECT_MAX_ID_STATEMENT.ordinal()] = statement;
                            }
                            statement.clearBindings();
                            long maxId = statement.simpleQueryForLong();
                            if (config.isDebugMode()) {
                                FileLog.d(TAG, "query [%s] time: %d", "query max temp event id",
                                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
                            }
                            // The break leaves the switch from inside try. The cursor is still
                            // null, so finally has nothing to close, and no error is set.
                            if (maxId == excludeIdRight) {
                                FileLog.v(TAG, "event range boarders (%d, %d) are still in temp db",
                                    excludeIdLeft, excludeIdRight);
                                listener.onPagesLoaded(excludeEvents.size(), excludeEvents);
                                break;
                            } else {
                                FileLog.d(TAG, "event range boarders (%d, %d) are not valid now",
                                    excludeIdLeft, excludeIdRight);
                            }
                        }
                    }
                    long startTime = System.nanoTime();
                    // Reads up to limit rows from the temp table.
                    cursor = db.rawQuery(EventDbHelper.selectTempEventsSql(limit), null);
                    LinkedList<Event> events = new LinkedList<Event>();
                    if (cursor.moveToFirst()) {
                        do {
                            events.add(Event.fromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                    // The last row of the page is marked through MARK_INTERVAL_END_STATEMENT using
                    // its first temp id, and intervalEnd is set on the Event. An update that does
                    // not touch exactly one row throws, which ends in the error fallback below.
                    if (!events.isEmpty()) {
                        Event lastEvent = events.getLast();
                        SQLiteStatement statement = statementCache[EventDbHelper.StatementType.MARK_INTERVAL_END_STATEMENT.ordinal()];
                        try {
                            if (statement == null) {
                                statement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.MARK_INTERVAL_END_STATEMENT));
                                statementCache[EventDbHelper.StatementType.MARK_INTERVAL_END_STATEMENT.ordinal()] = statement;
                            }
                            statement.clearBindings();
                            Long eventId = null;
                            if (lastEvent.tempIds != null && !lastEvent.tempIds.isEmpty()) {
                                eventId = lastEvent.tempIds.peekFirst();
                            }
                            if (eventId == null) {
                                throw new IllegalStateException("Temp id must be not null");
                            }
                            statement.bindLong(1, eventId);
                            int updatedCount = statement.executeUpdateDelete();
                            if (updatedCount == 1) {
                                lastEvent.intervalEnd = true;
                            } else {
                                throw new IllegalStateException("Can't mark last event as an interval end");
                            }
                        } catch (SQLiteFullException | SQLiteDiskIOException dbFull) {
                            FileLog.e(TAG, dbFull,
                                "Failed to mark event as an interval end");
                        }
                    }
                    // The page is topped up from memory. With limit 10 and 7 table rows,
                    // takeOldest(3) supplies the rest.
                    if ((events.size() < limit) && (!memoryBuffer.entries.isEmpty())) {
                        int left = limit - events.size();
                        List<Event> topEvents = memoryBuffer.takeOldest(left);
                        events.addAll(topEvents);
                    }
                    if (config.isDebugMode()) {
                        FileLog.d(TAG, "query [%s] time: %d", "select temp events",
                            TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
                    }
                    logSelectedTempEvents(events);
                    listener.onPagesLoaded(events.size(), events);
                } catch (SQLiteDatabaseCorruptException e) {
                    error = e;
                    deleteDatabase();
                } catch (SQLiteCantOpenDatabaseException e) {
                    error = e;
                    deleteDatabase();
                } catch (Throwable th) {
                    error = new Exception(th);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // On error, when memoryBuffer is not empty, the listener receives
                // takeOldest(limit) instead of onError.
                if (error != null) {
                    if (memoryBuffer.entries.isEmpty()) {
                        listener.onError(error);
                    } else {
                        List<Event> topEvents = memoryBuffer.takeOldest(limit);
                        listener.onPagesLoaded(topEvents.size(), topEvents);
                    }
                    FileLog.e(TAG, "failed to query temp events", error);
                }
            }
            break;
            // The total combines table rows and memory entries, so 40 rows plus 3 entries report
            // 43. On failure only the memory size is reported, or onError when memory is empty.
            case EVENT_STORAGE_QUERY_TEMP_EVENTS_COUNT: {
                PageLoadListener listener = MessageBusUtils.getArg(message, PageLoadListener.class);
                collectPendingEvents();
                FileLog.v(TAG, "query temp events count");
                Exception error = null;
                try {
                    long startTime = System.nanoTime();
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    SQLiteStatement statement = statementCache[EventDbHelper.StatementType.SELECT_TEMP_EVENT_COUNT_STATEMENT.ordinal()];
                    if (statement == null) {
                        statement = db.compileStatement(EventDbHelper.sqlFor(EventDbHelper.StatementType.SELECT_TEMP_EVENT_COUNT_STATEMENT));
                        statementCache[EventDbHelper.StatementType.SELECT_TEMP_EVENT_COUNT_STATEMENT.ordinal()] = statement;
                    }
                    statement.clearBindings();
                    long count = statement.simpleQueryForLong() + memoryBuffer.entries.size();
                    if (config.isDebugMode()) {
                        FileLog.d(TAG, "query [%s] time: %d", "query temp events",
                            TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
                    }
                    FileLog.v(TAG, "temp events count = %d", count);
                    listener.onPagesLoaded(count, Collections.<Event>emptyList());
                } catch (SQLiteDatabaseCorruptException e) {
                    error = e;
                    deleteDatabase();
                } catch (SQLiteCantOpenDatabaseException e) {
                    error = e;
                    deleteDatabase();
                } catch (Throwable th) {
                    error = new Exception(th);
                }
                if (error != null) {
                    if (memoryBuffer.entries.isEmpty()) {
                        listener.onError(error);
                    } else {
                        listener.onPagesLoaded(memoryBuffer.entries.size(), Collections.<Event>emptyList());
                    }
                    FileLog.e(TAG, "failed to query temp events count", error);
                }
            }
            break;
            // The argument order key, value, listener mirrors requestPermEvents.
            case EVENT_STORAGE_QUERY_PERM_EVENTS: {
                String key = MessageBusUtils.getArg(message, String.class, 0);
                String value = MessageBusUtils.getArg(message, String.class, 1);
                PageLoadListener listener = MessageBusUtils.getArg(message, PageLoadListener.class, 2);
                queryPermEvents(key, value, listener);
            }
            break;
            case EVENT_STORAGE_REMOVE_EVENTS:
                List<Event> events = MessageBusUtils.getArgList(message, Event.class);
                removeTempEvents(events);
                break;
            // Posted by flushEvents.
            case EVENT_STORAGE_CLEAR:
                deleteDatabase();
                break;
            // The timer is removed again because the rescheduling at the top of handleMessage has
            // just armed a new one for this same message.
            case EVENT_STORAGE_CONNECTION_TIMEOUT:
                FileLog.d(TAG, "Close connection after timeout");
                dispatcher.getDispatcher().removeMessages(BusMessageType.EVENT_STORAGE_CONNECTION_TIMEOUT.ordinal());
                closeDatabase();
                break;
            // Closes the connection, then stops the dispatcher.
            case API_STOP:
                FileLog.d(TAG, "Close connection and stop dispatcher");
                closeDatabase();
                dispatcher.stop();
                break;
            // Reuses flushEvents, which posts EVENT_STORAGE_CLEAR back to this worker.
            case API_RESET:
                flushEvents();
                break;
            case API_SHUTDOWN:
                dispatcher.shutdown();
                break;
            // Any type not listed throws IllegalArgumentException on the worker thread.
            default:
                throw new IllegalArgumentException("EventStorage is not implemented");
        }
        return true;
    }

    /**
     * Subscribes to API_RESET and API_SHUTDOWN on the shared bus. The listener forwards each one
     * to the worker's handler with postAndWait and reports it as handled.
     */
    @Override
    public void initialize() {
        messageBus.register(Arrays.asList(BusMessageType.API_RESET, BusMessageType.API_SHUTDOWN), new MessageHandler() {
            @Override
            public boolean handleMessage(Message message) {
                BusMessageType type = MessageBusUtils.getType(message, TAG);
                switch (type) {
                    case API_STOP:
                    case API_RESET:
                    case API_SHUTDOWN:
                        dispatcher.getDispatcher().postAndWait(message);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Wraps the injected handler for the worker thread. On an uncaught error it logs, tries to
     * close the database so the cached statements are dropped, and then passes the error on.
     */
    final class FatalErrorHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler delegate;

        private FatalErrorHandler(Thread.UncaughtExceptionHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            FileLog.e(TAG, ex, "Db fatal error in thread: %s", thread);
            try {
                // closeDatabase errors are caught so the delegate still receives the original
                // error.
                closeDatabase();
            } catch (Throwable e) {
                FileLog.e(TAG, "Failed to proceed emergency db close");
            }
            delegate.uncaughtException(thread, ex);
        }
    }
}
