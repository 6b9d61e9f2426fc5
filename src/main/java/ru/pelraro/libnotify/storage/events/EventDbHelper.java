/*
 * Creates the SQLite database collected_events.db and holds the SQL used on it. tmp_events is a
 * queue of single events addressed by rowid, with session, internal flags, metadata and an
 * interval-end marker. perm_events is keyed by event_id, with a count and a sum, max and min.
 * Fixed statements are formatted once into static strings, sqlFor maps each StatementType to one
 * of them, and a few static methods build SELECTs that depend on arguments. The schema is created
 * only when the file is new, at version 1.
 */
package ru.pelraro.libnotify.storage.events;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import javax.inject.Inject;

import ru.pelraro.notify.core.utils.FileLog;

public final class EventDbHelper extends SQLiteOpenHelper {
    /**
     * Each constant maps to exactly one SQL string in sqlFor; the SELECT_ constants yield a single
     * value.
     */
    public enum StatementType {
        INSERT_TEMP_EVENT_STATEMENT,
        DELETE_TEMP_EVENT_STATEMENT,
        DELETE_TEMP_EVENT_RANGE_STATEMENT,
        INSERT_PERM_EVENT_STATEMENT,
        UPDATE_PERM_EVENT_STATEMENT,
        UPDATE_PERM_EVENT_LONG_STATEMENT,
        SELECT_TEMP_EVENT_COUNT_STATEMENT,
        SELECT_PERM_EVENT_COUNT_STATEMENT,
        SELECT_MAX_ID_STATEMENT,
        MARK_INTERVAL_END_STATEMENT,
        DELETE_PERM_EVENT_STATEMENT,
        UPDATE_PERM_PROPERTY_STATEMENT,
        DELETE_PERM_PROPERTY_STATEMENT
    }

    private static final String deleteTempEventSql = String.format(Locale.US, "DELETE FROM %s WHERE %s = ?",
            "tmp_events", "rowid");
    /**
     * Both ends are inclusive, so binding 5 and 9 deletes rowids 5 through 9.
     */
    private static final String deleteTempEventRangeSql = String.format(Locale.US, "DELETE FROM %s WHERE %s >= ? AND %s <= ?",
            "tmp_events", "rowid", "rowid");
    /**
     * Deletes the N oldest rows by timestamp, with N bound to the single placeholder.
     */
    private static final String deletePermEventSql = String.format(Locale.US, "DELETE FROM %s WHERE %s IN (SELECT %s FROM %s ORDER BY %s ASC LIMIT ?)",
            "perm_events", "event_id", "event_id", "perm_events", "timestamp");
    /**
     * Removes every perm_events row with the bound key.
     */
    private static final String deletePermPropertySql = String.format(Locale.US, "DELETE FROM %s WHERE %s = ?",
            "perm_events", "key");
    static final String deleteAllPermEventsSql = String.format(Locale.US, "DELETE FROM %s", "perm_events");

    /**
     * Ten placeholders bound in column order. interval_end is left out, so it stays NULL until
     * MARK_INTERVAL_END sets it, and SQLite assigns the rowid.
     */
    private static final String insertTempEventSql = String.format(Locale.US, "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            "tmp_events",
            "session_id",
            "key",
            "value",
            "sum_long_value",
            "max_long_value",
            "min_long_value",
            "timestamp",
            "count",
            "internal",
            "metadata");

    /**
     * event_id is the primary key, so inserting an id that already exists fails with a constraint
     * error.
     */
    private static final String insertPermEventSql = String.format(Locale.US, "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            "perm_events",
            "event_id",
            "key",
            "value",
            "sum_long_value",
            "max_long_value",
            "min_long_value",
            "timestamp",
            "count");

    /**
     * Adds the bound amount to count and overwrites timestamp, leaving value and the aggregates
     * untouched.
     */
    private static final String updatePermEventSql = String.format(Locale.US, "UPDATE %s SET %s = %s + ?, %s = ? WHERE %s = ?",
            "perm_events",
            "count",
            "count",
            "timestamp",
            "event_id");

    /**
     * Binds value, timestamp and key. Every row with that key gets the new value, a count of 1 and
     * cleared aggregates.
     */
    private static final String updatePermPropertySql = String.format(Locale.US, "UPDATE %s SET %s = ?, %s = ?, %s = 1, %s = NULL, %s = NULL, %s = NULL WHERE %s = ?",
            "perm_events",
            "value",
            "timestamp",
            "count",
            "sum_long_value",
            "max_long_value",
            "min_long_value",
            "key");

    /**
     * Example: a row with count 2, sum 10, max 7 and min 3, bound with 1, 5, 9, 5, then a
     * timestamp and the id, becomes count 3, sum 15, max 9, min 3.
     */
    private static final String updatePermEventLongSql = String.format(Locale.US, "UPDATE %s SET %s = %s + ?, %s = %s + ?, %s = MAX(%s, ?), %s = MIN(%s, ?), %s = ? WHERE %s = ?",
            "perm_events",
            "count",
            "count",
            "sum_long_value",
            "sum_long_value",
            "max_long_value",
            "max_long_value",
            "min_long_value",
            "min_long_value",
            "timestamp",
            "event_id");

    private static final String selectTempEventCountSql = String.format(Locale.US, "SELECT COUNT(*) FROM %s",
            "tmp_events");
    private static final String selectPermEventCountSql = String.format(Locale.US, "SELECT COUNT(*) FROM %s",
            "perm_events");
    /**
     * Yields NULL when tmp_events is empty.
     */
    private static final String selectMaxIdSql = String.format(Locale.US, "SELECT MAX(%s) FROM %s",
            "rowid", "tmp_events");

    /**
     * Integer.MAX_VALUE as LIMIT returns every row, oldest timestamp first.
     */
    static String selectAllPermEventsSql() {
        return String.format(Locale.US, "SELECT * FROM %s ORDER BY %s ASC LIMIT %d",
                "perm_events", "timestamp", Integer.MAX_VALUE);
    }

    /**
     * rowid is selected before * so it lands in column 0 and the table columns start at 1, the
     * layout Event.fromCursor reads. Equal timestamps are ordered by rowid. The limit is formatted
     * into the text, not bound.
     */
    static String selectTempEventsSql(int limitEventsCount) {
        return String.format(Locale.US, "SELECT %s, * FROM %s ORDER BY %s, %s ASC LIMIT %d",
                "rowid", "tmp_events", "timestamp", "rowid", limitEventsCount);
    }

    static String selectPermEventsByKeySql(String key, String value) {
        // A null key ignores value and selects all rows.
        if (key == null) {
            return String.format(Locale.US, "SELECT * FROM %s ORDER BY %s ASC",
                    "perm_events", "timestamp");
        }
        // double quotes inside the quoted values are doubled so they cannot end the quoting
        if (value == null) {
            return String.format(Locale.US, "SELECT * FROM %s WHERE %s = \"%s\" ORDER BY %s ASC",
                    "perm_events", "key", key.replace("\"", "\"\""), "timestamp");
        }
        return String.format(Locale.US, "SELECT * FROM %s WHERE %s = \"%s\" AND %s = \"%s\" ORDER BY %s ASC",
                "perm_events", "key", key.replace("\"", "\"\""), "value", value.replace("\"", "\"\""), "timestamp");
    }

    /**
     * Flags one row; Event.fromCursor reads the 1 back as intervalEnd true, which makes
     * EventFilter close its group after that event.
     */
    private static final String markIntervalEndSql = String.format(Locale.US, "UPDATE %s SET %s = 1 WHERE %s = ?",
            "tmp_events", "interval_end", "rowid");

    /**
     * Every current constant has a case; the default throws with the constant's name.
     */
    public static String sqlFor(EventDbHelper.StatementType type) {
        switch (type) {
            case INSERT_TEMP_EVENT_STATEMENT:
                return insertTempEventSql;
            case DELETE_TEMP_EVENT_STATEMENT:
                return deleteTempEventSql;
            case DELETE_TEMP_EVENT_RANGE_STATEMENT:
                return deleteTempEventRangeSql;
            case INSERT_PERM_EVENT_STATEMENT:
                return insertPermEventSql;
            case UPDATE_PERM_EVENT_STATEMENT:
                return updatePermEventSql;
            case UPDATE_PERM_EVENT_LONG_STATEMENT:
                return updatePermEventLongSql;
            case MARK_INTERVAL_END_STATEMENT:
                return markIntervalEndSql;
            case DELETE_PERM_EVENT_STATEMENT:
                return deletePermEventSql;
            case UPDATE_PERM_PROPERTY_STATEMENT:
                return updatePermPropertySql;
            case DELETE_PERM_PROPERTY_STATEMENT:
                return deletePermPropertySql;
            case SELECT_TEMP_EVENT_COUNT_STATEMENT:
                return selectTempEventCountSql;
            case SELECT_PERM_EVENT_COUNT_STATEMENT:
                return selectPermEventCountSql;
            case SELECT_MAX_ID_STATEMENT:
                return selectMaxIdSql;
            default:
                throw new IllegalArgumentException(type.name());
        }
    }

    @Inject
    EventDbHelper(Context context) {
        // Version 1 with no cursor factory. The corruption handler only logs; it does not delete
        // or recreate the file.
        super(context, "collected_events.db", null, 1, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                FileLog.e("EventDbHelper", "events db has been corrupted");
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tmp_events declares no primary key, so the implicit rowid is what statements use to
        // address rows.
        db.execSQL("CREATE TABLE tmp_events (session_id TEXT NOT NULL, key TEXT NOT NULL, value TEXT, sum_long_value INTEGER, max_long_value INTEGER, min_long_value INTEGER, timestamp INTEGER NOT NULL, count INTEGER NOT NULL, internal INTEGER NOT NULL, metadata TEXT, interval_end INTEGER )");

        db.execSQL("CREATE INDEX IF NOT EXISTS tmp_events_by_timestamp ON tmp_events (timestamp)");

        // Indexes on timestamp back the ORDER BY timestamp queries, and the key index backs the
        // lookups and deletes by key.
        db.execSQL("CREATE TABLE perm_events (event_id TEXT NOT NULL, key TEXT NOT NULL, value TEXT, sum_long_value INTEGER, max_long_value INTEGER, min_long_value INTEGER, timestamp INTEGER NOT NULL, count INTEGER NOT NULL, PRIMARY KEY (event_id))");

        db.execSQL("CREATE INDEX IF NOT EXISTS perm_events_by_timestamp ON perm_events (timestamp)");

        db.execSQL("CREATE INDEX IF NOT EXISTS perm_events_by_key ON perm_events (key)");

        FileLog.d("EventDbHelper", "events db created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * An empty override replaces SQLiteOpenHelper's default, which throws when a file with a newer
     * version is opened.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
