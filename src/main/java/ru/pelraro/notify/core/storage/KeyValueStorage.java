package ru.pelraro.notify.core.storage;

/**
 * Persistent string settings. Writes are seen by reads at once; commit() saves them in the
 * background, commitSync() before it returns.
 */
public interface KeyValueStorage {
    String getValue(String key);

    /** The value as a number, or the default when it is missing or not a number. */
    default Long getLongValue(String key, Long defaultValue) {
        final String value = getValue(key);
        try {
            return value == null ? defaultValue : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default Integer getIntegerValue(String key, Integer defaultValue) {
        final String value = getValue(key);
        try {
            return value == null ? defaultValue : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    KeyValueStorage putValue(String key, String value);

    KeyValueStorage putValue(String key, long value);

    KeyValueStorage putValue(String key, int value);

    KeyValueStorage removeValue(String key);

    void commit();

    void commitSync();
}
