package ru.pelraro.notify.core.requests;

/**
 * Request data that names the request: equal data gives an equal id.
 */
public interface RequestPersistentId {
    String getId();
}
