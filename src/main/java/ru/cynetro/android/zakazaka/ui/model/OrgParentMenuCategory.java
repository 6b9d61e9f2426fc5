/*
 * Top-level menu category with id, name, sort, icon, colour string and a list of child
 * subcategories.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.List;

public interface OrgParentMenuCategory {
    long getId();
    String getName();
    int getSort();
    String getIconCategory();
    String getColorRGB();
    List<? extends OrgChildMenuCategory> getSubcategories();
}
