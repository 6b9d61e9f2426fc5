/*
 * Basket entry wrapping an Item, with an amount changed by incAmount and decAmount, a basket cost,
 * a title and a liked flag.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface OrderItem {
    Item getItem();
    void incAmount();
    void decAmount();
    int getBasketCost();
    int getAmount();

    boolean isLiked();
    void setLiked(boolean liked);

    String getTitle();
}
