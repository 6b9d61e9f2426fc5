/*
 * Read-only subcategory with id, name, sort value, and its parent's id and name.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface OrgChildMenuCategory {
    long getId();
    long getParentId();
    String getName();
    int getSort();
    String getParentName();
}
