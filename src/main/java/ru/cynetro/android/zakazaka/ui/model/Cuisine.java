/*
 * Read-only cuisine with an id, a title and a main flag.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface Cuisine {
    long getId();
    String getTitle();
    boolean isMain();
}
