package ru.cynetro.android.zakazaka.ui;

import ru.cynetro.android.zakazaka.model.CartSingletone;

/**
 * Implemented by activities that hold the shared cart; adapters and fragments reach the cart
 * through their host.
 */
public interface GetCartSingletone {
    CartSingletone getCartSingletone();
}
