package ru.pelraro.notify.core.api;

import ru.pelraro.notify.core.utils.AlarmReceiver;

/**
 * Schedules the library's alarms; each alarm posts the bus message named by its action.
 */
public interface AlarmManager {
    AlarmReceiver.AlarmBuilder createBuilder();

    void cancelAll();
}
