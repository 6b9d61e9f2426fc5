/*
 * States a notification's handling can be in; new records start at INITIAL.
 */
package ru.pelraro.libnotify.storage;

public enum LogicState {
    INITIAL,
    WAITING_FOR_CONTENT,
    POSTPONED,
    WAITING_FOR_ACTION,
    WAITING_FOR_EVENT,
    READY,
    NOTIFIED,
    LANDED,
    COMPLETED,
    ;
}
