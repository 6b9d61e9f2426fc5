package ru.pelraro.notify.core.storage;

/**
 * An object an ObjectContainer keeps: its key and the time it was made, in milliseconds.
 */
public interface PersistableObject {
    String getKey();

    long getTimestamp();
}
