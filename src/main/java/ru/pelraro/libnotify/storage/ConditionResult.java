/*
 * Package-private enum of six result values, running from OK to UNKNOWN.
 */
package ru.pelraro.libnotify.storage;

enum ConditionResult {
    OK,
    REQUIRED_BACKGROUND,
    REQUIRED_FOREGROUND,
    BACKGROUND_TIME_INVALID,
    FOREGROUND_TIME_INVALID,
    UNKNOWN
}
