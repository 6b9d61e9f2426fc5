/*
 * Read-only card record; the id, PAN and expiry month and year are all strings.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface CreditCard {
    String getId();
    String getMonthExpiry();
    String getPan();
    String getYearExpiry();
}
