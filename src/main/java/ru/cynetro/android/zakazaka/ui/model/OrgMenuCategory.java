/*
 * Read-only menu category with id, name, sort, parent id, icon and colour string.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface OrgMenuCategory {
    long getId();
    String getName();
    int getSort();
    long getParentID();
    String getIconCategory();
    String getColorRGB();
}
