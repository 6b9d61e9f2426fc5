package ru.cynetro.android.zakazaka.ui;

import android.view.Menu;
import android.view.MenuItem;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity;

/**
 * Screen with the cart item in its toolbar. The generated subclass inflates R.menu.cart and keeps
 * its action_cart item in menuItemCart; this class opens the cart from it and shows the number of
 * items in the cart in its title. Screens that change the cart post the new ZakaCart on the
 * application bus, and onEvent takes it as the shared cart.
 */
public abstract class ParentCartActivity extends ParentActivity {

    protected MenuItem menuItemCart;

    /**
     * The item whose own title is kept in cartTitle; a new menu brings a new item.
     */
    private MenuItem titledMenuItem;
    private CharSequence cartTitle;

    public void setCartVisibility(boolean isVisible) {
        if (menuItemCart != null) {
            menuItemCart.setVisible(isVisible);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        updateCartCount();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cart) {
            CartActivity.show(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens may have changed the shared cart while this one was hidden.
        updateCartCount();
    }

    @Subscribe
    public void onEvent(ZakaCart cart) {
        cartSingletone.setCart(cart);
        updateCartCount();
    }

    /**
     * Shows the item count after the menu item's own title, e.g. "Корзина (3)"; an empty cart
     * shows the title alone.
     */
    protected void updateCartCount() {
        if (menuItemCart == null) {
            return;
        }
        if (menuItemCart != titledMenuItem) {
            titledMenuItem = menuItemCart;
            cartTitle = menuItemCart.getTitle();
        }
        int count = cartSingletone.getCart().getTotalItems();
        menuItemCart.setTitle(count > 0 ? cartTitle + " (" + count + ")" : cartTitle);
    }
}
