/*
 * Robolectric tests of the restaurant list on the main screen. The first test makes a restaurant
 * recent by placing an order, then hides its card by swiping, undoes that, and hides it again;
 * server.hiddenOrgs shows the hide and unhide requests arriving. The second shrinks the server's
 * page size to 2 so the list loads by scrolling, and restores 20 afterwards. The third grants
 * location at a point no restaurant serves and checks the empty message. swipeAway feeds a
 * synthetic left drag into a card's swipe layout.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;

/** The restaurant list on the main screen. */
public class RestaurantListTest extends MainScreenTestBase {

    private static final String TESTO = "Пиццерия «Тесто»";

    @Test
    public void browseSwipeAwayBringBackAndOpen() {
        String phone = "9003000001";
        loginAs(phone);
        chooseKazanAddress();
        // An earlier order from restaurant 101 makes it a recently used restaurant for this phone.
        placeOrder(101, 10101, 2, "Тест");

        ActivityController<MainActivity_> main = openMainScreen();
        RecyclerView list = restaurantList(main);
        assertEquals(Arrays.asList(TESTO, "Суши «Волна»", "Бургерная «Гриль»", "Шашлычная «Мангал»"),
                texts(list, R.id.textViewRestrauntTitle));
        // The restaurant of the earlier order comes first, as a recently used (swipeable) card.
        assertNotNull(row(list, R.id.textViewRestrauntTitle, TESTO).findViewById(R.id.swipeLayout));

        swipeAway(row(list, R.id.textViewRestrauntTitle, TESTO));
        waitFor("profile.last.remove", () -> server.hiddenOrgs(phone).contains(101L));
        // The swiped card's row, now showing the cancel button that undoes the hide.
        View removed = rows(list).get(1);
        removed.findViewById(R.id.button_cancel).performClick();
        waitFor("profile.last.unremove", () -> server.hiddenOrgs(phone).isEmpty());
        // Three seconds is past the two-second removal delay. After the undo the card stays, so
        // the list still has four titles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, texts(list, R.id.textViewRestrauntTitle).size());

        // Swiped away and not brought back: the card leaves the list after two seconds.
        swipeAway(row(list, R.id.textViewRestrauntTitle, TESTO));
        waitFor("profile.last.remove", () -> server.hiddenOrgs(phone).contains(101L));
        // The card was not brought back, so after the delay it leaves the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("Суши «Волна»", "Бургерная «Гриль»", "Шашлычная «Мангал»"),
                texts(list, R.id.textViewRestrauntTitle));

        // A tap opens the restaurant screen.
        row(list, R.id.textViewRestrauntTitle, "Суши «Волна»").performClick();
        ActivityController<RestrauntActivity_> restaurant = follow(main.get());
        // The restaurant screen receives the tapped restaurant's id, 102, in its orgId extra.
        assertEquals(102L, restaurant.get().getIntent().getLongExtra("orgId", 0));
    }

    @Test
    public void pagesFollowAsTheUserScrolls() {
        chooseKazanAddress();
        server.setPageSize(2);
        try {
            ActivityController<MainActivity_> main = openMainScreen();
            EndlessRecyclerView list = (EndlessRecyclerView) restaurantList(main);
            // The first page under the geolocation prompt (no location permission on a first run).
            assertEquals(Arrays.asList(TESTO, "Суши «Волна»"), texts(list, R.id.textViewRestrauntTitle));
            // A 300 px scroll reaches the end of the two-item page. isRefreshing turning true
            // proves the next page was asked for.
            list.scrollBy(0, 300);
            assertTrue(list.isRefreshing());
            waitFor("the next page", () -> !list.isRefreshing());
            assertEquals(Arrays.asList(TESTO, "Суши «Волна»", "Бургерная «Гриль»", "Шашлычная «Мангал»"),
                    texts(list, R.id.textViewRestrauntTitle));
            // All 4 are there: scrolling on asks for no more.
            list.scrollBy(0, 300);
            // After all four have arrived, a further scroll asks for nothing more.
            assertFalse(list.isRefreshing());
        } finally {
            server.setPageSize(20);
        }
    }

    @Test
    public void addressNobodyDeliversToShowsTheEmptyList() {
        chooseKazanAddress();
        // A point outside the served cities; location allowed, so no geolocation prompt heads the list.
        userInfo().saveCoord("59.9386,30.3141");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity_> main = openMainScreen();
        // requireView throws if the list fragment has no view yet.
        View listPage = main.get().getSupportFragmentManager().findFragmentByTag("RestrauntsListFragment").requireView();
        RecyclerView list = listPage.findViewById(R.id.recyclerView);
        // The page is itself a flipper, and child 1 is its data page. With no restaurants the list
        // is hidden, and the data layout's last child holds the empty message.
        waitFor("org.list", () -> ((ViewFlipper) listPage).getDisplayedChild() == 1);
        assertEquals(View.GONE, list.getVisibility());
        ViewGroup data = (ViewGroup) ((ViewGroup) listPage).getChildAt(1);
        assertEquals(Arrays.asList("Ресторанов нет", "По вашему адресу пока никто не доставляет"),
                allTexts(data.getChildAt(data.getChildCount() - 1)));
    }

    /** Drags the card's surface to the left, as a finger does, and lets the swipe settle. */
    private static void swipeAway(View row) {
        View swipe = row.findViewById(R.id.swipeLayout);
        long t = SystemClock.uptimeMillis();
        float y = 20;
        // Down at x 400, then moves in 40 px steps from 380 to 40, nine in all. Each move is
        // stamped (400 - x) ms after the down, so the finger travels at 1 px per ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int x = 380; x >= 40; x -= 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + (400 - x), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifts at x 40, 360 px left of the start, at t + 400 ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 40, y, 0));
        // 300 ms of looper time lets the swipe's settle animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
