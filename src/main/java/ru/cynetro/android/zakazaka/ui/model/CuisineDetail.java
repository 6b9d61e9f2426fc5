/*
 * Extends Cuisine with a popular flag, an image and a sort value.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface CuisineDetail extends Cuisine {
    boolean isPopular();
    String getImage();
    int getSort();
}
