/*
 * Enumerates two actions: open the geolocation map or the city selection.
 */
package ru.cynetro.android.zakazaka.ui.geolocation.model;

public enum OpenAction {
    OPEN_GEOLOCATION_MAP,
    OPEN_SELECT_CITY;
}
