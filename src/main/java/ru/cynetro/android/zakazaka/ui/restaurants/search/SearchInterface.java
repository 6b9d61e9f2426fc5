/*
 * Contract for search pages that run a search for given text.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

public interface SearchInterface {

    public void goSearch(String nowSearch);

}
