/*
 * Robolectric tests of ordering promo sets from the drawer's promo list and from a restaurant's
 * own promo list. drawerPromos switches the drawer to promotions and waits until the promo
 * fragment's list has rows; rows are then found by their description text. The first test takes a
 * set into an empty cart, then takes another restaurant's set and confirms the "other restaurant"
 * dialog. The second declines that dialog twice, and then uses a card's button that opens its
 * restaurant.
 */
package ru.cynetro.android.zakazaka.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;

/** Promotions from the drawer and from a restaurant's menu. */
public class PromoTest extends MainScreenTestBase {

    @Test
    public void orderPromoSetsFromTheDrawerAndFromARestaurant() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        restaurantList(main);
        RecyclerView promos = drawerPromos(main);
        // Switching the drawer page also sets the main screen's title.
        assertEquals("Акции", main.get().getTitle().toString());
        // The ended set (restaurant 104) is not offered; only sets (types 1, 2) can be ordered.
        assertEquals(Arrays.asList("Две пиццы за 900 ₽", "Скидка 10% на заказ от 1500 ₽",
                "Мисо-суп в подарок к заказу от 1000 ₽", "Филадельфия и Калифорния за 750 ₽"),
                texts(promos, R.id.textViewPromoDescription));
        // Only set cards show an order button; the discount card's button is gone.
        View twoPizzas = row(promos, R.id.textViewPromoDescription, "Две пиццы за 900 ₽");
        assertEquals(View.VISIBLE, twoPizzas.findViewById(R.id.buttonPromoMakeOrder).getVisibility());
        assertEquals(View.GONE, row(promos, R.id.textViewPromoDescription, "Скидка 10% на заказ от 1500 ₽")
                .findViewById(R.id.buttonPromoMakeOrder).getVisibility());

        // An empty cart takes the set at once, and the set's restaurant opens.
        twoPizzas.findViewById(R.id.buttonPromoMakeOrder).performClick();
        // follow takes the activity that the main screen started and returns its controller.
        ActivityController<RestrauntActivity_> testo = follow(main.get());
        loaded(testo);
        assertEquals("Пиццерия «Тесто»", testo.get().getTitle().toString());
        // The cart title counts one item after the set is taken.
        assertEquals("Корзина (1)", cartTitle(testo.get()));

        // A set of another restaurant, from that restaurant's menu: asks first, then replaces the cart.
        ((NavigationView) main.get().findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.drawer_restraunts, 0);
        ActivityController<RestrauntActivity_> volna = openFromList(main, "Суши «Волна»");
        RecyclerView menu = menu(volna);
        // The menu's second row opens that restaurant's own promo list.
        rows(menu).get(1).performClick();
        ActivityController<PromoListActivity_> volnaPromos = follow(volna.get());
        RecyclerView own = volnaPromos.get().findViewById(R.id.recyclerView);
        // The restaurant's list shows only its own two sets, in order.
        waitFor("org.promo.list", () -> texts(own, R.id.textViewPromoDescription).equals(Arrays.asList(
                "Мисо-суп в подарок к заказу от 1000 ₽", "Филадельфия и Калифорния за 750 ₽")));
        row(own, R.id.textViewPromoDescription, "Филадельфия и Калифорния за 750 ₽")
                .findViewById(R.id.buttonPromoMakeOrder).performClick();
        // The cart already holds a set from another restaurant, so the app asks first. POSITIVE
        // replaces the cart, which still counts one.
        MaterialDialog ask = shownDialog();
        assertEquals("Другой ресторан", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        ActivityController<RestrauntActivity_> volnaAgain = follow(volnaPromos.get());
        loaded(volnaAgain);
        assertEquals("Суши «Волна»", volnaAgain.get().getTitle().toString());
        assertEquals("Корзина (1)", cartTitle(volnaAgain.get()));
    }

    @Test
    public void declinedSetLeavesTheCartAndTheCardLeadsToItsRestaurant() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        restaurantList(main);
        RecyclerView promos = drawerPromos(main);
        row(promos, R.id.textViewPromoDescription, "Филадельфия и Калифорния за 750 ₽")
                .findViewById(R.id.buttonPromoMakeOrder).performClick();
        ActivityController<RestrauntActivity_> volna = follow(main.get());
        loaded(volna);
        // The restaurant screen is torn down, and the test works on the main screen's drawer list
        // again.
        volna.pause().stop().destroy();

        // The cart holds «Волна»'s set: a set of «Тесто» asks, and "no" sends nothing.
        View twoPizzas = row(promos, R.id.textViewPromoDescription, "Две пиццы за 900 ₽");
        twoPizzas.findViewById(R.id.buttonPromoMakeOrder).performClick();
        // NEGATIVE starts nothing and leaves the cart as it was.
        shownDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("Корзина (1)", cartTitle(main.get()));
        // A second tap asks again, so a "no" is not remembered.
        twoPizzas.findViewById(R.id.buttonPromoMakeOrder).performClick();
        assertEquals("Другой ресторан", shownDialog().getTitleView().getText().toString());
        shownDialog().getActionButton(DialogAction.NEGATIVE).performClick();

        // The card's own button leads to its restaurant.
        twoPizzas.findViewById(R.id.buttonPromoGotoRestr).performClick();
        ActivityController<RestrauntActivity_> testo = follow(main.get());
        // The restaurant screen gets the card's restaurant id in its orgId extra; 0 would mean the
        // extra is missing.
        assertEquals(101L, testo.get().getIntent().getLongExtra("orgId", 0));
    }

    /** The drawer's promo list, once promo.list has answered. */
    private static RecyclerView drawerPromos(ActivityController<MainActivity_> main) {
        NavigationView drawer = main.get().findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.drawer_promo, 0);
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] promos = new RecyclerView[1];
        waitFor("promo.list", () -> {
            View page = main.get().getSupportFragmentManager().findFragmentByTag("PromoListFragment").getView();
            // The assignment inside the condition keeps the last list found. The wait ends only
            // when the fragment has a view and its adapter has at least one item.
            return page != null && (promos[0] = page.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0;
        });
        return promos[0];
    }
}
