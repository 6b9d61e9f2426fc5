package ru.pelraro.notify.core.api;

/**
 * A part of the library that the ApiManager initializes once, on the dispatcher thread, before it
 * handles any message; plugins register their bus handlers there.
 */
public interface ApiPlugin {
    void initialize();
}
