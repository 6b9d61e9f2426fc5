/*
 * Robolectric test that a dish's cart count follows the server's cart from a category's rows and
 * from the dish carousel. Each click is followed by a wait for the row's count, then a check of
 * serverItems, a map of dish id to amount, and of the cart title, whose number grows and shrinks
 * with the amount.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.cart.CartTestBase;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;

/** Dishes go into the cart and out of it from a category's rows and from the dish carousel. */
public class DishesCartTest extends CartTestBase {

    @Test
    public void plusAndMinusOnRowsAndCardsFollowTheServersCart() {
        chooseKazanAddress();
        ActivityController<RestrauntActivity_> rest = openTesto();
        click(rest.get(), "Напитки");
        CategoriesActivity_ drinks = follow(rest.get(), CategoriesActivity_.class).get();
        // The category screen loads its dishes after it opens, so rows are only searched once the
        // cola is found.
        waitFor("the drinks", () -> find(drinks, "Кола") != null);

        row(drinks, "Кола").findViewById(R.id.buttonItemAddToCart).performClick();
        waitFor("cola in the cart", () -> "1".equals(text(row(drinks, "Кола"), R.id.textViewItemCount)));
        // 10107 is the cola's id in the server's cart; a single entry with amount 1 means nothing
        // else was added.
        assertEquals(Collections.singletonMap(10107L, 1), serverItems());
        assertEquals("Корзина (1)", cartTitle(drinks));

        row(drinks, "Кола").findViewById(R.id.buttonItemInc).performClick();
        waitFor("two colas", () -> "2".equals(text(row(drinks, "Кола"), R.id.textViewItemCount)));
        assertEquals(Collections.singletonMap(10107L, 2), serverItems());
        assertEquals("Корзина (2)", cartTitle(drinks));

        // The dish's card in the carousel shows the same amount; its minus takes one away.
        row(drinks, "Кола").performClick();
        // Clicking the row itself, not one of its buttons, opens the carousel on that dish.
        DishesCarouselActivity_ carousel = follow(drinks, DishesCarouselActivity_.class).get();
        waitFor("the card of cola", () -> find(carousel, "Кола") != null
                && "2".equals(text(row(carousel, "Кола"), R.id.textViewItemCount)));
        row(carousel, "Кола").findViewById(R.id.buttonItemDec).performClick();
        // The minus on the card acts on the same cart: 2 minus 1 gives 1 both on the card and on
        // the server.
        waitFor("one cola", () -> "1".equals(text(row(carousel, "Кола"), R.id.textViewItemCount)));
        assertEquals(Collections.singletonMap(10107L, 1), serverItems());
        assertEquals("Корзина (1)", cartTitle(carousel));

        row(carousel, "Кола").findViewById(R.id.buttonItemDec).performClick();
        // At zero the counter is replaced by the add button, so its text is waited for instead of
        // a count.
        waitFor("no cola", () -> "В корзину".equals(text(row(carousel, "Кола"), R.id.buttonItemAddToCart)));
        assertEquals(Collections.emptyMap(), serverItems());
        // With no dishes left the title drops the number in brackets altogether, not just showing
        // zero.
        assertEquals("Корзина", cartTitle(carousel));
    }
}
