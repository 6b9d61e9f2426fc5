/*
 * Keeps every setting as a string in a synchronized in-memory map, loaded once from
 * SharedPreferences in the constructor. Reads and writes touch only the map. commit() debounces
 * the disk write on the dispatcher thread, and commitSync() writes on the caller's thread. Each
 * write clears the preferences file and writes a full snapshot of the map, so the file mirrors
 * memory, including removals.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.notify.core.api.ApiManager;

/**
 * KeyValueStorage over SharedPreferences. Values are held in memory; commit() writes them after
 * commitDelayMs on the dispatcher thread, so a burst of commits makes one write.
 */
public class AsyncSettings implements KeyValueStorage {
    private final ApiManager apiManager;
    private final SharedPreferences preferences;
    private final int commitDelayMs;
    private final Map<String, String> values = new HashMap<>();
    /**
     * One shared instance, so removeCallbacks in commit() can cancel a write that is already
     * scheduled.
     */
    private final Runnable writer = new Runnable() {
        @Override
        public void run() {
            write(false);
        }
    };

    public AsyncSettings(ApiManager apiManager, Context context, String name, int commitDelayMs) {
        this.apiManager = apiManager;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.commitDelayMs = commitDelayMs;
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Values of any stored type become strings here; for example, an int 5 becomes "5",
            // and it is written back as a string on the next write.
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    @Override
    public synchronized String getValue(String key) {
        return values.get(key);
    }

    @Override
    public synchronized KeyValueStorage putValue(String key, String value) {
        // A null value removes the key, so a later read returns null.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return this;
    }

    @Override
    public KeyValueStorage putValue(String key, long value) {
        return putValue(key, Long.toString(value));
    }

    @Override
    public KeyValueStorage putValue(String key, int value) {
        return putValue(key, Integer.toString(value));
    }

    @Override
    public synchronized KeyValueStorage removeValue(String key) {
        values.remove(key);
        return this;
    }

    @Override
    public void commit() {
        // Cancel then re-post: with commitDelayMs 1000, commits at 0 ms and 400 ms give a single
        // write at 1400 ms.
        apiManager.getDispatcher().removeCallbacks(writer);
        apiManager.getDispatcher().postDelayed(writer, commitDelayMs);
    }

    @Override
    public void commitSync() {
        // Cancels the scheduled write, since this full snapshot already covers it.
        apiManager.getDispatcher().removeCallbacks(writer);
        write(true);
    }

    private void write(boolean sync) {
        // Clearing first drops keys that were removed from the map; a plain put would leave them
        // on disk.
        final SharedPreferences.Editor editor = preferences.edit().clear();
        // The snapshot is taken under the same monitor as the setters, so a write never sees a
        // half-applied change.
        synchronized (this) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        // commit() blocks until the file is written; apply() returns at once.
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
