/*
 * Exercises the pizza constructor. A restaurant's category list opens the constructor screen,
 * whose addon choices and count set a price. Ordering puts a line into the test server's cart,
 * keyed by the device id. The cart screen then shows that line with its addons and changes or
 * removes it with its plus and minus buttons. Helpers reach the signature pizzas, open the
 * constructor from the pizza's row and read the server's constructor lines, which the tests
 * compare with what the screens show.
 */
package ru.cynetro.android.zakazaka.ui.constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity_;
import ru.cynetro.android.zakazaka.ui.cart.CartTestBase;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.CategoriesActivity_;

/** An item built from addons (Testo's pizza constructor, 400 р.). */
public class ConstructorTest extends CartTestBase {

    /**
     * Reads the price label, which the screen recomputes on each choice and count change. Its
     * value has no space before the unit, unlike the cart's prices.
     */
    private static String price(ConstructorActivity_ screen) {
        return ((TextView) screen.findViewById(R.id.textViewPriceWithAddons)).getText().toString();
    }

    /** Testo's signature pizzas, reached by the category tab from the drinks page. */
    static CategoriesActivity_ signaturePizzas() {
        ActivityController<RestrauntActivity_> rest = openTesto();
        click(rest.get(), "Напитки");
        // The tab on the restaurant screen opens the categories screen, which is taken from the
        // restaurant screen here.
        CategoriesActivity_ categories = follow(rest.get(), CategoriesActivity_.class).get();
        click(categories, "Пицца - Фирменные");
        waitFor("the signature pizzas", () -> find(categories, "Пицца-конструктор") != null);
        return categories;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void choicesChangeThePriceAndTheBuiltItemGoesIntoTheCart() {
        chooseKazanAddress();
        CategoriesActivity_ pizzas = signaturePizzas();
        tap(row(pizzas, "Пицца-конструктор").findViewById(R.id.buttonItemAddToCart));
        ActivityController<ConstructorActivity_> controller = follow(pizzas, ConstructorActivity_.class);
        ConstructorActivity_ constructor = controller.get();
        // The addon groups arrive after the screen opens, so the price is read only once the group
        // is shown.
        waitFor("the addon groups", () -> find(constructor, "Добавки") != null);
        // Each single-choice group starts on its first (free) option.
        assertEquals("400р.", price(constructor));

        // Traced from 400: "Пышное тесто" adds 50 (450), "Сливочный" adds 30 (480), and the two
        // toppings together add 150 (630). A second tap on "Грибы" removes it, minus 60, leaving
        // 570.
        click(constructor, "Пышное тесто");
        assertEquals("450р.", price(constructor));
        click(constructor, "Сливочный");
        assertEquals("480р.", price(constructor));
        click(constructor, "Ветчина");
        click(constructor, "Грибы");
        assertEquals("630р.", price(constructor));
        click(constructor, "Грибы");
        assertEquals("570р.", price(constructor));
        // The count multiplies the per-item price: 2 × 570 = 1140.
        tap(constructor.findViewById(R.id.buttonItemInc));
        assertEquals("2", ((TextView) constructor.findViewById(R.id.textViewItemCount)).getText().toString());
        assertEquals("1140р.", price(constructor));

        // While the item goes to the cart the order button gives way to the progress, so it can't be tapped twice.
        View order = constructor.findViewById(R.id.buttonMakeAnOrder);
        assertTrue(order.isShown());
        // The button hides at once on the click, before the cart request has answered.
        order.performClick();
        assertFalse(order.isShown());
        waitFor("the constructor closed", constructor::isFinishing);
        // The finished constructor's lifecycle is ended before the cart is opened from the pizza
        // list.
        controller.pause().stop().destroy();
        List<Map<String, Object>> lines = (List<Map<String, Object>>) server.cart(userInfo().getDeviceId()).get("constructors");
        assertEquals(1, lines.size());
        assertEquals(10105L, lines.get(0).get("item_id"));
        // Three ids remain for the three choices still on; the mushrooms, tapped twice, leave no
        // id, and the amount is the count of two.
        assertEquals(Arrays.asList(12L, 22L, 31L), lines.get(0).get("addons"));
        assertEquals(2, lines.get(0).get("amount"));

        // The cart shows it with its addons; its plus there sets the amount.
        shadowOf(pizzas).clickMenuItem(R.id.action_cart);
        CartActivity_ cart = follow(pizzas, CartActivity_.class).get();
        waitFor("the cart", () -> find(cart, "Пицца-конструктор") != null);
        View row = row(cart, "Пицца-конструктор");
        // The row shows the per-item price of 570 and the chosen addons one per line. The total of
        // 1240 is 2 × 570 plus the 100 for delivery that the later comment counts.
        assertEquals("570 р.", text(row, R.id.textViewItemPrice));
        assertEquals("Пышное тесто\nСливочный\nВетчина", text(row, R.id.textViewIngridientsName));
        assertEquals("2", text(row, R.id.textViewItemCount));
        assertEquals("1240 р.", ((TextView) cart.findViewById(R.id.textViewCartTotalValue)).getText().toString());
        assertTrue(cart.findViewById(R.id.buttonCartMakeOrder).isShown());

        // The cart's plus is sent to the server, so the line's amount reads 3 there as well.
        tap(row.findViewById(R.id.buttonItemInc));
        waitFor("three pizzas", () -> "3".equals(text(row(cart, "Пицца-конструктор"), R.id.textViewItemCount)));
        lines = (List<Map<String, Object>>) server.cart(userInfo().getDeviceId()).get("constructors");
        assertEquals(3, lines.get(0).get("amount"));
        // 3 × 570 = 1710 passes Testo's 1500 for its 10% discount: 1710 - 171 + 100 for delivery.
        assertEquals("171 р.", ((TextView) cart.findViewById(R.id.textViewCartDiscountValue)).getText().toString());
        assertEquals("1639 р.", ((TextView) cart.findViewById(R.id.textViewCartTotalValue)).getText().toString());
    }

    /** The constructor screen opened from the pizza's row. */
    private static ActivityController<ConstructorActivity_> openConstructor(CategoriesActivity_ pizzas) {
        tap(row(pizzas, "Пицца-конструктор").findViewById(R.id.buttonItemAddToCart));
        ActivityController<ConstructorActivity_> controller = follow(pizzas, ConstructorActivity_.class);
        // Returns only once the addon groups are shown, so callers can tap options or read prices
        // straight away.
        waitFor("the addon groups", () -> find(controller.get(), "Добавки") != null);
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> constructorLines() {
        // The server's cart for this device; its constructors entry is a list of maps with
        // item_id, addons and amount, and equal choices share one entry.
        return (List<Map<String, Object>>) server.cart(userInfo().getDeviceId()).get("constructors");
    }

    @Test
    public void aSingleChoiceStaysTheCountStaysAboveZeroClosingAddsNothingAndTheCartsMinusRemovesTheLine() {
        chooseKazanAddress();
        CategoriesActivity_ pizzas = signaturePizzas();
        ActivityController<ConstructorActivity_> first = openConstructor(pizzas);
        ConstructorActivity_ constructor = first.get();
        // Choosing a single-choice option that is already on keeps the price at 400.
        click(constructor, "Тонкое тесто");
        assertEquals("400р.", price(constructor));
        // Minus at a count of one is ignored, so the count stays at 1.
        tap(constructor.findViewById(R.id.buttonItemDec));
        assertEquals("1", ((TextView) constructor.findViewById(R.id.textViewItemCount)).getText().toString());
        // "Халапеньо" adds 40: 400 + 40 = 440.
        click(constructor, "Халапеньо");
        assertEquals("440р.", price(constructor));
        // Closing finishes the screen without sending anything, so the server cart has no
        // constructor line afterwards.
        tap(constructor.findViewById(R.id.closeConstructor));
        assertTrue(constructor.isFinishing());
        first.pause().stop().destroy();
        assertTrue(constructorLines().isEmpty());

        // The same choice ordered twice is one line of two.
        for (int n = 1; n <= 2; n++) {
            ActivityController<ConstructorActivity_> again = openConstructor(pizzas);
            // Each pass opens a fresh constructor and orders its starting choice at once; the
            // server merges the two orders into one line.
            tap(again.get().findViewById(R.id.buttonMakeAnOrder));
            waitFor("the constructor closed", again.get()::isFinishing);
            again.pause().stop().destroy();
        }
        assertEquals(1, constructorLines().size());
        // The starting choice is sent as these two addon ids.
        assertEquals(Arrays.asList(11L, 21L), constructorLines().get(0).get("addons"));
        assertEquals(2, constructorLines().get(0).get("amount"));

        shadowOf(pizzas).clickMenuItem(R.id.action_cart);
        CartActivity_ cart = follow(pizzas, CartActivity_.class).get();
        waitFor("the cart", () -> find(cart, "Пицца-конструктор") != null);
        // Minus takes 2 down to 1; a second minus at 1 removes the line, and the cart shows its
        // empty message instead of a count of zero.
        tap(row(cart, "Пицца-конструктор").findViewById(R.id.buttonItemDec));
        waitFor("one pizza", () -> "1".equals(text(row(cart, "Пицца-конструктор"), R.id.textViewItemCount)));
        tap(row(cart, "Пицца-конструктор").findViewById(R.id.buttonItemDec));
        waitFor("the empty cart", () -> find(cart, "Корзина пуста") != null);
        assertTrue(constructorLines().isEmpty());
    }
}
