/*
 * Keeps a keyed, insertion-ordered set of objects and mirrors it as one JSON array plus a version
 * number in a KeyValueStorage. The set is loaded lazily on first access, and each put, remove or
 * clear writes back at once with a background commit. Subclasses give the storage keys, element
 * class, version and maximum age.
 */
package ru.pelraro.notify.core.storage;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * A keyed set of objects kept as one JSON array in a KeyValueStorage. Objects older than
 * getMaxTTL() and data of another storage version are dropped when the set is loaded.
 */
public abstract class ObjectContainer<T extends PersistableObject> {
    private final KeyValueStorage storage;
    /**
     * Null until the first access; objects() fills it.
     */
    private LinkedHashMap<String, T> objects;

    protected ObjectContainer(KeyValueStorage storage) {
        this.storage = storage;
    }

    protected abstract String getStorageKey();

    protected abstract String getStorageVersionKey();

    protected abstract Class<T> getObjectClass();

    protected abstract int getStorageVersion();

    protected abstract long getMaxTTL();

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, T> objects() {
        if (objects == null) {
            objects = new LinkedHashMap<>();
            final String json = storage.getValue(getStorageKey());
            final Integer version = storage.getIntegerValue(getStorageVersionKey(), null);
            // Stored data with a missing or different version is ignored and overwritten by the
            // next save.
            if (json != null && version != null && version == getStorageVersion()) {
                try {
                    final T[] stored = (T[]) JsonParser.fromJson(json, Array.newInstance(getObjectClass(), 0).getClass());
                    final long now = System.currentTimeMillis();
                    for (T object : stored) {
                        // For example, with a maximum age of 86400000 ms, an object 90000000 ms
                        // old is dropped. Dropped objects leave storage only at the next save.
                        // Each loaded object is keyed by its own getKey(), while put uses the key
                        // passed in.
                        if (object != null && now - object.getTimestamp() <= getMaxTTL()) {
                            objects.put(object.getKey(), object);
                        }
                    }
                } catch (RuntimeException e) {
                    FileLog.e("ObjectContainer", "Failed to restore " + getStorageKey(), e);
                }
            }
        }
        return objects;
    }

    /**
     * Rewrites the whole array and the version together, so the two stay consistent.
     */
    private void save() {
        storage.putValue(getStorageKey(), JsonParser.toJson(new ArrayList<>(objects().values())))
                .putValue(getStorageVersionKey(), getStorageVersion())
                .commit();
    }

    public boolean isEmpty() {
        return objects().isEmpty();
    }

    /**
     * Returns the map's live view, so changes made through it are saved only with the next put or
     * remove.
     */
    public Collection<T> values() {
        return objects().values();
    }

    public void put(String key, T object) {
        objects().put(key, object);
        save();
    }

    /**
     * Saves only when something was removed, so removing an absent key writes nothing.
     */
    public void remove(String key) {
        if (objects().remove(key) != null) {
            save();
        }
    }

    public void clear() {
        objects().clear();
        // Both keys are removed, so the next load after a restart finds no data.
        storage.removeValue(getStorageKey()).removeValue(getStorageVersionKey()).commit();
    }
}
