/*
 * Holds a single cart object that callers read, replace or reset to a new empty cart.
 */
package ru.cynetro.android.zakazaka.model;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;

public class CartSingletone {

    private ZakaCart cart = new ZakaCart();

    public ZakaCart getCart() {
        return cart;
    }

    public void setCart(ZakaCart cart) {
        this.cart = cart;
    }

    /**
     * Swaps in a fresh cart rather than emptying the current one, so callers that kept the old
     * reference still see its contents.
     */
    public void clearCart() {
        cart = new ZakaCart();
    }

}
