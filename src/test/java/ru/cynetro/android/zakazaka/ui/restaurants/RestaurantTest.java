/*
 * Robolectric tests of one restaurant's screen, reached from the main screen's list after the
 * address is chosen. The first test opens a restaurant from the list and checks its title, its
 * three tabs, its menu categories and, after a tab click, its info page. The second test checks
 * that a closed restaurant asks first: the negative answer starts nothing, and only the positive
 * answer opens the screen.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;

/** One restaurant's screen. */
public class RestaurantTest extends MainScreenTestBase {

    @Test
    public void openFromTheListShowsItsTabsMenuAndInfo() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        ActivityController<RestrauntActivity_> restaurant = openFromList(main, "Пиццерия «Тесто»");

        assertEquals("Пиццерия «Тесто»", restaurant.get().getTitle().toString());
        // The captions sit in the first child of the tabs view, not in the view itself, so index 2
        // further down is the third caption, "Информация".
        ViewGroup tabs = (ViewGroup) ((ViewGroup) restaurant.get().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(Arrays.asList("Меню", "Отзывы", "Информация"), allTexts(tabs));
        assertTrue(texts(menu(restaurant), R.id.textViewResrauntMenuCategory).containsAll(
                Arrays.asList("Пицца", "Напитки", "Десерты")));
        // A click on the tab must move the pager too; the info fragment is read only after the
        // pager index is confirmed as 2.
        tabs.getChildAt(2).performClick();
        ViewPager pager = restaurant.get().findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(allTexts(page(restaurant, InfoFragment.class)).containsAll(Arrays.asList(
                "Пицца на тонком и пышном тесте, собери свою в конструкторе.", "Понедельник", "00:00 - 24:00",
                "Пицца / Десерты")));
    }

    @Test
    public void closedRestaurantAsksBeforeOpening() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        RecyclerView list = restaurantList(main);
        // The closed restaurant is clicked straight on its row rather than through openFromList,
        // because the click shows a dialog before any activity starts.
        row(list, R.id.textViewRestrauntTitle, "Шашлычная «Мангал»").performClick();
        MaterialDialog closed = shownDialog();
        assertEquals("Ресторан закрыт", closed.getTitleView().getText().toString());
        assertEquals("Сейчас ресторан не принимает заказы. Всё равно посмотреть меню?", closed.getContentView().getText().toString());
        closed.getActionButton(DialogAction.NEGATIVE).performClick();
        // Null means the negative answer queued no activity at all, not even one that was then
        // finished.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // The first dialog is gone after its answer, so the row is clicked again to get a fresh
        // one for the positive path.
        row(list, R.id.textViewRestrauntTitle, "Шашлычная «Мангал»").performClick();
        shownDialog().getActionButton(DialogAction.POSITIVE).performClick();
        ActivityController<RestrauntActivity_> restaurant = follow(main.get());
        // The default passed is true, so this only passes if the launch really carried isWork set
        // to false, not if the extra is missing.
        assertFalse(restaurant.get().getIntent().getBooleanExtra("isWork", true));
        loaded(restaurant);
        assertEquals("Шашлычная «Мангал»", restaurant.get().getTitle().toString());
        // contains rather than equals, so further categories in the fixture menu do not break the
        // test.
        assertTrue(texts(menu(restaurant), R.id.textViewResrauntMenuCategory).contains("Шашлык"));
    }
}
