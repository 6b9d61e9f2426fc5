/*
 * Declares a single callback, updateFragment, that takes no arguments and returns nothing.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.base;

public interface UpdateCarouselFragment {
    void updateFragment();
}
