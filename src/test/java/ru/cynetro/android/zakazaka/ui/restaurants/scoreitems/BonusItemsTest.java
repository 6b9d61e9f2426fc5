/*
 * Robolectric tests of dishes paid for with points. A logged-in user gets points on the test
 * server, then adds such a dish from a restaurant's bonus list or from the main screen's score
 * tab. Each addition shows one or more dialogs that answerDialog answers in turn, and the test
 * waits until the server's cart holds the dish. scoreItem reads the dish id from that cart, and it
 * reads 0 once the dish is removed.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity_;
import ru.cynetro.android.zakazaka.ui.cart.CartTestBase;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;

/** Items paid with points. */
public class BonusItemsTest extends CartTestBase {

    /**
     * The cart is keyed by the device id from the stored user info, so it reads the same cart the
     * app is working with.
     */
    private static Object scoreItem() {
        return server.cart(userInfo().getDeviceId()).get("score_item");
    }

    @Test
    public void aBonusItemAsksForTheMinimumSumIsPaidWithPointsAndLeavesTheCart() {
        loginAs("9004000001");
        // 300 points are less than the pizza's 500, which the cart check below depends on.
        server.addBonus("9004000001", 300);
        chooseKazanAddress();
        ActivityController<RestrauntActivity_> rest = openTesto();
        click(rest.get(), "Блюда за баллы");
        BonusListActivity_ bonusList = follow(rest.get(), BonusListActivity_.class).get();
        waitFor("Testo's bonus items", () -> find(bonusList, "Маргарита за баллы") != null);
        // The add button shows the price in points instead of an add caption.
        assertEquals("100 Баллов", text(row(bonusList, "Морс за баллы"), R.id.buttonItemAddToCart));
        assertEquals("500 Баллов", text(row(bonusList, "Маргарита за баллы"), R.id.buttonItemAddToCart));

        // The cart is empty, so the prompt names Testo's minimum sum first.
        tap(row(bonusList, "Маргарита за баллы").findViewById(R.id.buttonItemAddToCart));
        assertEquals("Блюдо за баллы можно получить при заказе в ресторане Пиццерия «Тесто» на сумму от 500 р.. Продолжить?",
                shownDialog().getContentView().getText().toString());
        answerDialog(DialogAction.POSITIVE);
        // The button's caption changes to "В корзине" once the server has the dish; that is waited
        // for before the id is checked.
        waitFor("the pizza for points in the cart", () -> "В корзине".equals(text(row(bonusList, "Маргарита за баллы"), R.id.buttonItemAddToCart)));
        // 10191 is the pizza for points, so the cart now holds that dish as its score item.
        assertEquals(10191L, scoreItem());

        // 300 points pay for 300 of its 500: the cart asks for the 200 missing before the sum.
        shadowOf(bonusList).clickMenuItem(R.id.action_cart);
        CartActivity_ cart = follow(bonusList, CartActivity_.class).get();
        waitFor("the cart", () -> find(cart, "Маргарита за баллы") != null);
        // The cart shows the dish's price in points, not in money.
        assertEquals("500 Баллов", text(row(cart, "Маргарита за баллы"), R.id.textViewItemPrice));
        assertEquals("Ещё 200 бонусных баллов нужно для заказа",
                ((TextView) cart.findViewById(R.id.textViewCartCantOrder)).getText().toString());

        tap(row(cart, "Маргарита за баллы").findViewById(R.id.buttonCartDeleteScoreItem));
        // Removing the dish asks first; the positive answer confirms it.
        answerDialog(DialogAction.POSITIVE);
        waitFor("the empty cart", () -> find(cart, "Корзина пуста") != null);
        // 0 rather than null is what the cart reports once no dish for points is left.
        assertEquals(0L, scoreItem());
        // With the dish gone the missing-points message is gone too.
        assertNull(find(cart, "Ещё 200 бонусных баллов нужно для заказа"));
    }

    @Test
    public void theScoreTabListsItemsForPointsAndASecondBonusItemAsksToReplaceTheFirst() {
        loginAs("9004000006");
        // 600 points cover any single item below, so points never block here.
        server.addBonus("9004000006", 600);
        chooseKazanAddress();

        // The score tab, from the drawer's points line, lists the items for points around, cheapest first.
        MainActivity_ main = openMainScreen().get();
        // Tapping the drawer's points line is what opens the score tab.
        tap(main.findViewById(R.id.textViewDrawerBonus));
        waitFor("the items for points", () -> find(main, "Маргарита за баллы") != null);
        assertEquals("50 Баллов", text(row(main, "Лаваш за баллы"), R.id.buttonItemAddToCart));
        // 50 and 150 points; the order on screen is cheapest first, as the comment above states.
        assertEquals("150 Баллов", text(row(main, "Мисо-суп за баллы"), R.id.buttonItemAddToCart));

        // Adding one asks for its restaurant's minimum, then opens that restaurant.
        tap(row(main, "Мисо-суп за баллы").findViewById(R.id.buttonItemAddToCart));
        assertEquals("Блюдо за баллы можно получить при заказе в ресторане Суши «Волна» на сумму от 800 р.. Продолжить?",
                shownDialog().getContentView().getText().toString());
        answerDialog(DialogAction.POSITIVE);
        // The dish is awaited on the server first; only then is the restaurant screen followed.
        waitFor("the soup for points", () -> Long.valueOf(10290L).equals(scoreItem()));
        ActivityController<RestrauntActivity_> volna = follow(main, RestrauntActivity_.class);
        // 102 is the id of the restaurant the soup belongs to, so its screen opened and not
        // another.
        assertEquals(102L, volna.get().getIntent().getLongExtra("orgId", 0));

        // Testo's item: first "another restaurant", then Testo's minimum, and it replaces Volna's.
        ActivityController<RestrauntActivity_> rest = openTesto();
        click(rest.get(), "Блюда за баллы");
        BonusListActivity_ bonusList = follow(rest.get(), BonusListActivity_.class).get();
        waitFor("Testo's bonus items", () -> find(bonusList, "Морс за баллы") != null);
        tap(row(bonusList, "Морс за баллы").findViewById(R.id.buttonItemAddToCart));
        // The cart already holds an item of another restaurant, so the first dialog asks about
        // switching restaurant before any minimum is named.
        assertEquals("Другой ресторан", shownDialog().getTitleView().getText().toString());
        answerDialog(DialogAction.POSITIVE);
        assertEquals("Блюдо за баллы можно получить при заказе в ресторане Пиццерия «Тесто» на сумму от 500 р.. Продолжить?",
                shownDialog().getContentView().getText().toString());
        answerDialog(DialogAction.POSITIVE);
        waitFor("the morse for points", () -> Long.valueOf(10190L).equals(scoreItem()));
        // The cart's restaurant switched to 101 together with the score item, so the soup for
        // points is gone.
        assertEquals(101L, server.cart(userInfo().getDeviceId()).get("org_id"));

        // A second one of the same restaurant asks to replace the first.
        waitFor("the morse's row", () -> "В корзине".equals(text(row(bonusList, "Морс за баллы"), R.id.buttonItemAddToCart)));
        tap(row(bonusList, "Маргарита за баллы").findViewById(R.id.buttonItemAddToCart));
        assertEquals("Блюдо за баллы уже в корзине", shownDialog().getTitleView().getText().toString());
        answerDialog(DialogAction.POSITIVE);
        // Two dialogs in turn: the replace question, then the one after it, each answered
        // positive.
        answerDialog(DialogAction.POSITIVE);
        waitFor("the pizza for points", () -> Long.valueOf(10191L).equals(scoreItem()));
        // After the pizza replaces the morse, the morse row shows its price again instead of "В
        // корзине".
        waitFor("the rows", () -> "В корзине".equals(text(row(bonusList, "Маргарита за баллы"), R.id.buttonItemAddToCart))
                && "100 Баллов".equals(text(row(bonusList, "Морс за баллы"), R.id.buttonItemAddToCart)));
    }
}
