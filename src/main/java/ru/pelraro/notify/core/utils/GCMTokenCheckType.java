package ru.pelraro.notify.core.utils;

/**
 * Why a push token refresh was scheduled: once (after a user id change) or periodically.
 */
public enum GCMTokenCheckType {
    ONCE,
    PERIODIC
}
