/*
 * Read-only set with id, title, image and cost, and its items joined into one description string.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface ItemSet {
    long getId();
    String getTitle();
    String getImage();
    String getListOfItemsAsDescription();
    int getCost();
}
