package ru.cynetro.android.zakazaka.ui.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;

/** J10: one restaurant's screen. */
public class RestaurantTest extends MainScreenTestBase {

    @Test
    public void openFromTheListShowsItsTabsMenuAndInfo() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        RecyclerView list = restaurantList(main);
        row(list, R.id.textViewRestrauntTitle, "Пиццерия «Тесто»").performClick();
        ActivityController<RestrauntActivity_> restaurant = follow(main.get());
        loaded(restaurant);

        assertEquals("Пиццерия «Тесто»", restaurant.get().getTitle().toString());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) restaurant.get().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(Arrays.asList("Меню", "Отзывы", "Информация"), allTexts(tabs));
        assertTrue(texts(menu(restaurant), R.id.textViewResrauntMenuCategory).containsAll(
                Arrays.asList("Пицца", "Напитки", "Десерты")));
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
        row(list, R.id.textViewRestrauntTitle, "Шашлычная «Мангал»").performClick();
        MaterialDialog closed = shownDialog();
        assertEquals("Ресторан закрыт", closed.getTitleView().getText().toString());
        assertEquals("Сейчас ресторан не принимает заказы. Всё равно посмотреть меню?", closed.getContentView().getText().toString());
        closed.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        row(list, R.id.textViewRestrauntTitle, "Шашлычная «Мангал»").performClick();
        shownDialog().getActionButton(DialogAction.POSITIVE).performClick();
        ActivityController<RestrauntActivity_> restaurant = follow(main.get());
        assertFalse(restaurant.get().getIntent().getBooleanExtra("isWork", true));
        loaded(restaurant);
        assertEquals("Шашлычная «Мангал»", restaurant.get().getTitle().toString());
        assertTrue(texts(menu(restaurant), R.id.textViewResrauntMenuCategory).contains("Шашлык"));
    }

    /** The restaurant screen once org.detail has answered. */
    public static void loaded(ActivityController<RestrauntActivity_> restaurant) {
        ViewFlipper flipper = restaurant.get().findViewById(R.id.viewFlipper);
        waitFor("org.detail", () -> flipper.getDisplayedChild() == 1);
    }

    /** The view of one tab's fragment. */
    public static View page(ActivityController<RestrauntActivity_> restaurant, Class<?> type) {
        for (Fragment f : restaurant.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.requireView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The Menu tab's category list. */
    public static RecyclerView menu(ActivityController<RestrauntActivity_> restaurant) {
        return page(restaurant, MenuFragment.class).findViewById(R.id.recyclerViewMenu);
    }
}
