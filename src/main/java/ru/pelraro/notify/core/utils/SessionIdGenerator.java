/*
 * Single-method contract that produces a session identifier string.
 */
package ru.pelraro.notify.core.utils;

public interface SessionIdGenerator {
    String generateId();
}
