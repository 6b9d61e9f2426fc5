/*
 * Callback pair for showing and hiding a shadow.
 */
package ru.cynetro.android.zakazaka.model;

public interface OnShadowListener {
    void onShowShadow();
    void onHideShadow();
}
