package ru.pelraro.notify.core.utils;

/**
 * Marks classes that JsonParser maps to and from JSON field by field.
 */
public interface Gsonable {
}
