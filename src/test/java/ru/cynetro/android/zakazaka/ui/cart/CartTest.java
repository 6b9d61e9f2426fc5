package ru.cynetro.android.zakazaka.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.CategoriesActivity_;

/** J16: the cart screen. */
public class CartTest extends CartTestBase {

    /** Testo's drinks page with cola and morse added through its rows. */
    private static CategoriesActivity_ drinksWithColaAndMorse() {
        ActivityController<RestrauntActivity_> rest = openTesto();
        click(rest.get(), "Напитки");
        CategoriesActivity_ drinks = follow(rest.get(), CategoriesActivity_.class).get();
        waitFor("the drinks", () -> find(drinks, "Кола") != null && find(drinks, "Морс клюквенный") != null);
        row(drinks, "Кола").findViewById(R.id.buttonItemAddToCart).performClick();
        waitFor("cola added", () -> serverItems().containsKey(10107L));
        row(drinks, "Морс клюквенный").findViewById(R.id.buttonItemAddToCart).performClick();
        waitFor("morse added", () -> serverItems().containsKey(10106L));
        return drinks;
    }

    private static String shown(CartActivity_ cart, int id) {
        TextView v = cart.findViewById(id);
        return v.isShown() ? v.getText().toString() : null;
    }

    @Test
    public void showsTheLinesAndTotalsChangesALineInItsCardAndClears() {
        deliverToBaumana();
        CategoriesActivity_ drinks = drinksWithColaAndMorse();

        shadowOf(drinks).clickMenuItem(R.id.action_cart);
        CartActivity_ cart = follow(drinks, CartActivity_.class).get();
        waitFor("the cart", () -> find(cart, "Морс клюквенный") != null);
        assertNotNull(find(cart, "Пиццерия «Тесто»"));
        assertEquals("1", text(row(cart, "Кола"), R.id.textViewItemCount));
        // 100 + 120 for the drinks and 100 for delivery; 280 short of Testo's minimum of 500.
        assertEquals("320 р.", shown(cart, R.id.textViewCartTotalValue));
        assertEquals("100 р.", shown(cart, R.id.textViewCartDeliveryValue));
        assertEquals("Вы получите 22 бонусных балла", shown(cart, R.id.textViewCartBallsAmount));
        assertEquals("Ещё 280 р. до минимальной суммы заказа", shown(cart, R.id.textViewCartCantOrder));

        // The dish's card: its plus adds one more, and the cart follows when the card closes.
        tap(row(cart, "Кола"));
        Dialog card = ShadowDialog.getLatestDialog();
        View cardView = card.getWindow().getDecorView();
        assertEquals("1", ((TextView) cardView.findViewById(R.id.textViewItemCount)).getText().toString());
        cardView.findViewById(R.id.buttonItemInc).performClick();
        waitFor("two colas on the card", () -> "2".equals(((TextView) cardView.findViewById(R.id.textViewItemCount)).getText().toString()));
        Map<Long, Integer> two = new LinkedHashMap<>();
        two.put(10107L, 2);
        two.put(10106L, 1);
        assertEquals(two, serverItems());
        card.cancel();
        waitFor("the cart after the card", () -> "2".equals(text(row(cart, "Кола"), R.id.textViewItemCount)));
        assertEquals("420 р.", shown(cart, R.id.textViewCartTotalValue));
        assertEquals("Ещё 180 р. до минимальной суммы заказа", shown(cart, R.id.textViewCartCantOrder));

        // Clearing asks first, then empties the cart and shows the empty view.
        row(cart, "Пиццерия «Тесто»").findViewById(R.id.buttonCartDeleteRestr).performClick();
        assertEquals("Очистить корзину", dialog().getTitleView().getText().toString());
        answerDialog(DialogAction.POSITIVE);
        waitFor("the empty cart", () -> find(cart, "Корзина пуста") != null);
        assertEquals(Collections.emptyMap(), serverItems());
        assertTrue(find(cart, "Кола") == null);
        assertEquals(View.GONE, cart.findViewById(R.id.viewCartButtonBlock).getVisibility());
    }
}
