package ru.cynetro.android.zakazaka.ui.custom_views;

/**
 * Adapter of a paged list: the server's total and whether more pages remain to be loaded.
 */
public interface EndlessAdapter {

    int getTotalItems();

    boolean isNeedMoreItems();
}
