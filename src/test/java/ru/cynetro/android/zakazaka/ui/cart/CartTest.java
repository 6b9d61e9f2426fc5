/*
 * Walks the cart as a user reaches it, from the restaurant screen through category pages to the
 * cart. Each test checks both what the cart screen shows and the cart the test server holds, read
 * through serverItems() and server.cart(). CartTestBase's find(), row(), tap() and answerDialog()
 * drive the views and the confirmation dialogs. Each server change is awaited with waitFor before
 * the next step. Dish ids such as 10107 for cola, 10106 for morse and 10202 for the California
 * roll tie the rows on screen to the server's item map.
 */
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
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.CategoriesActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusListActivity_;

/** The cart screen. */
public class CartTest extends CartTestBase {

    /** Testo's drinks page with cola and morse added through its rows. */
    private static CategoriesActivity_ drinksWithColaAndMorse() {
        // Each add waits until the server holds the item before the next one, so the two adds
        // never overlap.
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

    /**
     * Returns null for a hidden view, so comparing the result with a string checks that the line
     * is shown as well as what it says.
     */
    private static String shown(CartActivity_ cart, int id) {
        TextView v = cart.findViewById(id);
        return v.isShown() ? v.getText().toString() : null;
    }

    @Test
    public void showsTheLinesAndTotalsChangesALineInItsCardAndClears() {
        chooseKazanAddress();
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
        // A guest has no points yet (UserStorage's default).
        assertNotNull(find(cart, "Ваши баллы: 0"));

        // The dish's card: its plus adds one more, and the cart follows when the card closes.
        tap(row(cart, "Кола"));
        Dialog card = ShadowDialog.getLatestDialog();
        View cardView = card.getWindow().getDecorView();
        assertEquals("1", ((TextView) cardView.findViewById(R.id.textViewItemCount)).getText().toString());
        // The card's plus reaches the server at once: the map below already holds two colas while
        // the card is still open.
        cardView.findViewById(R.id.buttonItemInc).performClick();
        waitFor("two colas on the card", () -> "2".equals(((TextView) cardView.findViewById(R.id.textViewItemCount)).getText().toString()));
        Map<Long, Integer> two = new LinkedHashMap<>();
        two.put(10107L, 2);
        two.put(10106L, 1);
        // Map equality ignores order, so the LinkedHashMap only keeps the expected value in
        // reading order.
        assertEquals(two, serverItems());
        // Closing the card is what lets the cart rows catch up, which the wait below sees.
        card.cancel();
        waitFor("the cart after the card", () -> "2".equals(text(row(cart, "Кола"), R.id.textViewItemCount)));
        // Two colas at 100 and morse at 120 make 320 of dishes, plus 100 delivery gives 420; 500
        // minus 320 leaves 180 to the minimum.
        assertEquals("420 р.", shown(cart, R.id.textViewCartTotalValue));
        assertEquals("Ещё 180 р. до минимальной суммы заказа", shown(cart, R.id.textViewCartCantOrder));

        // Clearing asks first, then empties the cart and shows the empty view.
        row(cart, "Пиццерия «Тесто»").findViewById(R.id.buttonCartDeleteRestr).performClick();
        assertEquals("Очистить корзину", shownDialog().getTitleView().getText().toString());
        // Confirming also clears the server's cart, as the empty map below shows.
        answerDialog(DialogAction.POSITIVE);
        waitFor("the empty cart", () -> find(cart, "Корзина пуста") != null);
        assertEquals(Collections.emptyMap(), serverItems());
        assertTrue(find(cart, "Кола") == null);
        // With nothing to order, the block holding the order button is gone entirely.
        assertEquals(View.GONE, cart.findViewById(R.id.viewCartButtonBlock).getVisibility());
    }

    @Test
    public void anotherRestaurantsDishAsksBeforeItReplacesTheCartAndTheLastUnitAsksBeforeItGoes() {
        chooseKazanAddress();
        ActivityController<RestrauntActivity_> testo = openTesto();
        click(testo.get(), "Напитки");
        CategoriesActivity_ drinks = follow(testo.get(), CategoriesActivity_.class).get();
        waitFor("the drinks", () -> find(drinks, "Кола") != null);
        // tap() also idles the looper, so whatever the add posted runs before the second
        // restaurant opens.
        tap(row(drinks, "Кола").findViewById(R.id.buttonItemAddToCart));
        waitFor("cola added", () -> serverItems().containsKey(10107L));

        ActivityController<RestrauntActivity_> volna = openVolna();
        click(volna.get(), "Роллы");
        CategoriesActivity_ rolls = follow(volna.get(), CategoriesActivity_.class).get();
        waitFor("the rolls", () -> find(rolls, "Калифорния") != null);

        // "No" keeps Testo's cart; "yes" starts a cart of Volna with the roll.
        tap(row(rolls, "Калифорния").findViewById(R.id.buttonItemAddToCart));
        assertEquals("Другой ресторан", shownDialog().getTitleView().getText().toString());
        answerDialog(DialogAction.NEGATIVE);
        // After the negative answer the server still holds one Testo cola and nothing of Volna.
        assertEquals(Collections.singletonMap(10107L, 1), serverItems());
        tap(row(rolls, "Калифорния").findViewById(R.id.buttonItemAddToCart));
        answerDialog(DialogAction.POSITIVE);
        waitFor("the roll", () -> "1".equals(text(row(rolls, "Калифорния"), R.id.textViewItemCount)));
        assertEquals(Collections.singletonMap(10202L, 1), serverItems());
        // The positive answer replaced the cart: its org_id is now Volna's 102 and the cola is
        // gone.
        assertEquals(102L, server.cart(userInfo().getDeviceId()).get("org_id"));

        shadowOf(rolls).clickMenuItem(R.id.action_cart);
        CartActivity_ cart = follow(rolls, CartActivity_.class).get();
        waitFor("the cart", () -> find(cart, "Калифорния") != null);
        assertNotNull(find(cart, "Суши «Волна»"));
        assertTrue(find(cart, "Кола") == null);
        // 420 for the roll and 150 for delivery; 380 short of Volna's 800.
        assertEquals("570 р.", shown(cart, R.id.textViewCartTotalValue));
        assertEquals("Ещё 380 р. до минимальной суммы заказа", shown(cart, R.id.textViewCartCantOrder));

        // The roll's count is 1, so the minus would remove the whole line, which the app confirms
        // first.
        tap(row(cart, "Калифорния").findViewById(R.id.buttonItemDec));
        assertEquals("Удалить блюдо из корзины?", shownDialog().getContentView().getText().toString());
        answerDialog(DialogAction.NEGATIVE);
        assertEquals(Collections.singletonMap(10202L, 1), serverItems());
        tap(row(cart, "Калифорния").findViewById(R.id.buttonItemDec));
        answerDialog(DialogAction.POSITIVE);
        waitFor("the empty cart", () -> find(cart, "Корзина пуста") != null);
        assertEquals(Collections.emptyMap(), serverItems());
    }

    /** Volna's screen, as its list opens it. */
    private static ActivityController<RestrauntActivity_> openVolna() {
        // Built the same way as CartTestBase's openTesto(), with Volna's org id 102, title and
        // code.
        ActivityController<RestrauntActivity_> volna = Robolectric.buildActivity(RestrauntActivity_.class,
                RestrauntActivity_.intent(RuntimeEnvironment.getApplication()).extraCode("").openedPage(0).orgId(102)
                        .title("Суши «Волна»").code("volna").isWork(true).get()).setup();
        waitFor("Volna's menu", () -> find(volna.get(), "Роллы") != null);
        return volna;
    }

    @Test
    public void setGiftAndPointsLinesOpenTheirCardsWhichRemoveThem() {
        loginAs("9004000008");
        // The 200 points on the account cover the 150-point soup taken later.
        server.addBonus("9004000008", 200);
        chooseKazanAddress();
        // Volna's set of two rolls for 750, from its promotions.
        ActivityController<RestrauntActivity_> volna = openVolna();
        click(volna.get(), "Акции");
        ru.cynetro.android.zakazaka.ui.promo.PromoListActivity_ promos =
                follow(volna.get(), ru.cynetro.android.zakazaka.ui.promo.PromoListActivity_.class).get();
        waitFor("the set", () -> find(promos, "Филадельфия и Калифорния за 750 ₽") != null);
        tap(row(promos, "Филадельфия и Калифорния за 750 ₽").findViewById(R.id.buttonPromoMakeOrder));
        // Once the set is in, the list opens its restaurant, where the order goes on.
        RestrauntActivity_ rest = follow(promos, RestrauntActivity_.class).get();
        // The set is already in the server's cart by the time the restaurant screen opens.
        assertTrue(!((List<?>) server.cart(userInfo().getDeviceId()).get("sets")).isEmpty());
        waitFor("Volna's menu", () -> find(rest, "Роллы") != null);
        // With a California roll more the order passes 1000, for Volna's gift of a miso soup.
        click(rest, "Роллы");
        CategoriesActivity_ rolls = follow(rest, CategoriesActivity_.class).get();
        waitFor("the rolls", () -> find(rolls, "Калифорния") != null);
        // The set's 750 plus the roll's 420 make 1170 of food, which is what the gift depends on.
        tap(row(rolls, "Калифорния").findViewById(R.id.buttonItemAddToCart));
        waitFor("the roll", () -> serverItems().containsKey(10202L));
        // And the soup for 150 points.
        click(rest, "Блюда за баллы");
        BonusListActivity_ bonusList = follow(rest, BonusListActivity_.class).get();
        waitFor("the soup for points", () -> find(bonusList, "Мисо-суп за баллы") != null);
        tap(row(bonusList, "Мисо-суп за баллы").findViewById(R.id.buttonItemAddToCart));
        // The points dish is not kept among the items but in the cart's score_item field.
        waitFor("the soup in the cart", () -> Long.valueOf(10290L).equals(server.cart(userInfo().getDeviceId()).get("score_item")));

        shadowOf(bonusList).clickMenuItem(R.id.action_cart);
        CartActivity_ cart = follow(bonusList, CartActivity_.class).get();
        waitFor("the cart", () -> find(cart, "Филадельфия") != null);
        assertNotNull(find(cart, "Мисо-суп (подарок)"));
        // The points line shows its price in points, while the set shows its price in rubles.
        assertEquals("150 Баллов", text(row(cart, "Мисо-суп за баллы"), R.id.textViewItemPrice));
        assertEquals("750 р.", text(row(cart, "Набор"), R.id.textViewCartSetPrice));
        // 750 for the set, 420 for the roll and 150 for delivery.
        assertEquals("1320 р.", shown(cart, R.id.textViewCartTotalValue));

        // The gift's card only shows it; a tap closes it.
        tap(row(cart, "Мисо-суп (подарок)"));
        Dialog giftCard = ShadowDialog.getLatestDialog();
        assertNotNull(find(giftCard.getWindow().getDecorView(), "Мисо-суп (подарок)"));
        // Tapping the gift card's body closes it, since the card offers no way to remove the gift.
        tap(giftCard.getWindow().getDecorView().findViewById(R.id.viewDishesCard));
        assertTrue(!giftCard.isShowing());

        // The points line's card removes it, after asking.
        tap(row(cart, "Мисо-суп за баллы"));
        Dialog scoreCard = ShadowDialog.getLatestDialog();
        tap(scoreCard.getWindow().getDecorView().findViewById(R.id.buttonCartDeleteScoreItem));
        answerDialog(DialogAction.POSITIVE);
        waitFor("the soup for points gone", () -> !scoreCard.isShowing());
        // Removal sets score_item back to 0 rather than dropping the field.
        assertEquals(0L, server.cart(userInfo().getDeviceId()).get("score_item"));
        // Once no view in the cart carries the points line's delete button, the line has left the
        // cart.
        waitFor("the cart without it", () -> cart.findViewById(R.id.buttonCartDeleteScoreItem) == null);

        // The set's card removes the whole set; without it the order is 420 and the gift goes.
        tap(row(cart, "Филадельфия"));
        Dialog setCard = ShadowDialog.getLatestDialog();
        tap(setCard.getWindow().getDecorView().findViewById(R.id.buttonCartDeleteSetItem));
        answerDialog(DialogAction.POSITIVE);
        waitFor("the set gone", () -> !setCard.isShowing());
        assertTrue(((List<?>) server.cart(userInfo().getDeviceId()).get("sets")).isEmpty());
        waitFor("the cart without the set", () -> find(cart, "Филадельфия") == null);
        // Without the set the food is 420, below 1000, so the gift line goes; 420 plus 150
        // delivery gives 570, and 800 minus 420 leaves 380.
        assertTrue(find(cart, "Мисо-суп (подарок)") == null);
        assertEquals("570 р.", shown(cart, R.id.textViewCartTotalValue));
        assertEquals("Ещё 380 р. до минимальной суммы заказа", shown(cart, R.id.textViewCartCantOrder));
    }
}
