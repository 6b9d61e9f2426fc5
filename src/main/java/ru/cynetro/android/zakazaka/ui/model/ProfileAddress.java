/*
 * Stored address with id, city, street, house, building, structure, flat and a coordinate string.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface ProfileAddress {
    long getId();
    String getCity();
    String getStreet();
    String getHouse();
    String getBuilding();
    String getStructure();
    String getCoord();
    String getFlat();
}
