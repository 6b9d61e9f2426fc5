package ru.cynetro.android.zakazaka.ui.histrory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.AccountTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.model.CartSingletone_;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;

/** The order history and reordering. */
public class OrderHistoryTest extends AccountTestBase {

    /**
     * A customer with one past order (set «Волна» from Суши «Волна», placed through NetworkService as
     * OrderingActivity places it) opens the history from the drawer, expands the order to its dish
     * and reorders it: the cart holds the set again and the restaurant opens.
     */
    @Test
    public void historyListsOrderExpandsAndReorders() {
        chooseKazanAddress();
        loginAs("9005000020");
        long orderId = placeOrder(102, 10203, 1, "Иван");
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();

        drawer(screen, R.id.drawer_history);
        waitFor("profile.orders", () -> "Суши «Волна»".equals(text(screen, R.id.textViewRestrauntTitle)));
        assertEquals("В обработке", text(screen, R.id.textViewOrderStatus));
        assertEquals("1350 р.", text(screen, R.id.textViewOrderSumValue));
        assertEquals("Показать блюда (2)", text(screen, R.id.textViewOrderShowHideItems));
        assertEquals(Collections.emptyList(), texts(screen, R.id.textViewItemTitle));

        tap(screen, screen.findViewById(R.id.textViewRestrauntTitle));
        assertEquals(Arrays.asList("Сет «Волна»", "Мисо-суп (подарок)"), texts(screen, R.id.textViewItemTitle));
        assertEquals("Свернуть", text(screen, R.id.textViewOrderShowHideItems));

        View reorder = screen.findViewById(R.id.buttonOrderingHistoryReorder);
        assertEquals(View.VISIBLE, reorder.getVisibility());
        reorder.performClick();
        Intent restaurant = started(RestrauntActivity_.class);
        assertEquals(102L, restaurant.getLongExtra("orgId", 0));
        assertEquals("Суши «Волна»", restaurant.getStringExtra("title"));
        assertEquals(1, CartSingletone_.getInstance_(screen).getCart().getTotalItems());
        assertTrue(server.order(orderId) != null);
    }

    /** Without orders the history shows its empty view, whose button leads to the restaurant list. */
    @Test
    public void emptyHistoryLeadsToRestaurants() {
        chooseKazanAddress();
        loginAs("9005000021");
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();
        drawer(screen, R.id.drawer_history);
        waitFor("profile.orders", () -> screen.findViewById(android.R.id.empty) != null
                && screen.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("Заказов пока нет", text(screen, R.id.textViewEmptyMainMessageWithIcon));
        assertEquals("Здесь появятся ваши заказы", text(screen, R.id.textViewEmptyDescription));
        assertEquals("К ресторанам", text(screen, R.id.buttonEmptyView));

        screen.findViewById(R.id.buttonEmptyView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("RestrauntsListFragment", ((MainActivity_) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container).getTag());
        assertEquals("Рестораны", screen.getTitle().toString());
    }

    /**
     * A delivered order shows the points it brought, a cancelled one its state; the restaurant
     * button of an order from a restaurant that is closed now asks first instead of opening it.
     */
    @Test
    public void deliveredAndCancelledOrdersAndClosedRestaurant() {
        chooseKazanAddress();
        loginAs("9005000022");
        long delivered = placeOrder(102, 10203, 1, "Иван");
        for (int step = 0; step < 3; step++) {
            server.advanceOrder(delivered);
        }
        long cancelled = placeOrder(102, 10203, 1, "Иван");
        server.cancelOrder(cancelled);
        int points = (Integer) server.order(delivered).get("bonus");
        assertTrue(points > 0);

        server.pauseOrg(102, 60);
        try {
            ActivityController<MainActivity_> main = openMainScreen();
            Activity screen = main.get();
            drawer(screen, R.id.drawer_history);
            waitFor("profile.orders", () -> texts(screen, R.id.textViewOrderStatus).size() == 2);
            assertEquals(Arrays.asList("Отменён", "Доставлен"), texts(screen, R.id.textViewOrderStatus));
            assertEquals(Arrays.asList("+ " + points + " бонусных баллов"), texts(screen, R.id.textViewOrderScore));

            screen.findViewById(R.id.buttonOrderingHistoryGoToRestr).performClick();
            MaterialDialog closed = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("Ресторан закрыт", closed.getTitleView().getText().toString());
            assertNull(nextStartedOf(RestrauntActivity_.class));
        } finally {
            server.pauseOrg(102, 0);
        }
    }

    /** The next started activity of this type, if the app started one; null otherwise. */
    private static Intent nextStartedOf(Class<?> type) {
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }
}
