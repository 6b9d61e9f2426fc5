/*
 * Minimal contract that exposes only a street name string.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface StreetName {
    String getName();
}
