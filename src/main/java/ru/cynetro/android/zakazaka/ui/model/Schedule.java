/*
 * Schedule entry with an int day and begin and end times as strings.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface Schedule {
    int getDay();

    String getBeginTime();

    String getEndTime();
}
