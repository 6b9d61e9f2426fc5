/*
 * Read-only ingredient group with type, group id, title and its list of ZakaAddon entries.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaAddon;

public interface Ingredient {
    int getType();
    long getGroupID();
    String getTitle();
    List<ZakaAddon> getAddons();
}
