/*
 * Read-only city with id, name, domain and a prepositional name form.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface City {
    long getId();

    String getName();

    String getDomain();

    String getPrepositionalName();
}
