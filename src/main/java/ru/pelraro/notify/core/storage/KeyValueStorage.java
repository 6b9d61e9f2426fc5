package ru.pelraro.notify.core.storage;

/**
 * Persistent string settings. Writes are seen by reads at once; commit() saves them in the
 * background, commitSync() before it returns.
 */
public interface KeyValueStorage {
    String getValue(String key);

    Long getLongValue(String key, Long defaultValue);

    Integer getIntegerValue(String key, Integer defaultValue);

    KeyValueStorage putValue(String key, String value);

    KeyValueStorage putValue(String key, long value);

    KeyValueStorage putValue(String key, int value);

    KeyValueStorage removeValue(String key);

    void commit();

    void commitSync();
}
