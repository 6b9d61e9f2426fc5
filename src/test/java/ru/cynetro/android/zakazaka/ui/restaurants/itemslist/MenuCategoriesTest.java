/*
 * Robolectric tests of the path from a restaurant's menu into category tabs, dish lists and the
 * dish carousel. A category with subcategories unfolds in the menu and its subcategory opens the
 * tabs; a category without them opens the tabs at once. Each tab is one category, or a category
 * and subcategory joined by " - ", and keeps its own dish list. The second test sets the server
 * page size to 1 so lists load in pages, and restores it to 20 in finally.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;

/** Menu → category → dishes → carousel. */
public class MenuCategoriesTest extends MainScreenTestBase {

    @Test
    public void categoryTabsDishesAndCarousel() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        ActivityController<RestrauntActivity_> restaurant = openFromList(main, "Пиццерия «Тесто»");

        // The category with subcategories opens in place; a subcategory opens the category tabs.
        RecyclerView menu = menu(restaurant);
        // tap unfolds the category in place; no activity starts here, so the subcategories are
        // read from the same menu list.
        tap(menu, R.id.textViewResrauntMenuCategory, "Пицца");
        assertEquals(Arrays.asList("Классические", "Фирменные"), texts(menu, R.id.textViewResrauntMenuSubCategory));
        row(menu, R.id.textViewResrauntMenuSubCategory, "Фирменные").performClick();

        ActivityController<CategoriesActivity_> categories = follow(restaurant.get());
        assertEquals("Пиццерия «Тесто»", categories.get().getTitle().toString());
        ViewPager pager = categories.get().findViewById(R.id.viewPager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) categories.get().findViewById(R.id.tabs)).getChildAt(0);
        // Only the first four tabs are compared, so further tabs after them do not break the test.
        assertEquals(Arrays.asList("Пицца - Классические", "Пицца - Фирменные", "Напитки", "Десерты"),
                allTexts(tabs).subList(0, 4));
        // The pager opens at the subcategory that was clicked, not at the first tab.
        assertEquals("Пицца - Фирменные", ((TextView) tabs.getChildAt(pager.getCurrentItem())).getText().toString());
        RecyclerView dishes = currentPage(categories.get().getSupportFragmentManager()).findViewById(R.id.recyclerView);
        // Dishes come after the page is shown, so the list is awaited; its order is part of what
        // is checked.
        waitFor("org.menu.item.list", () -> texts(dishes, R.id.textViewItemTitle).equals(
                Arrays.asList("Пицца «Тесто»", "Пицца-конструктор")));

        row(dishes, R.id.textViewItemTitle, "Пицца-конструктор").performClick();
        ActivityController<DishesCarouselActivity_> carousel = follow(categories.get());
        // The carousel splits the tab caption "Пицца - Фирменные" into the category as title and
        // the subcategory as subtitle.
        assertEquals("Пицца", carousel.get().getSupportActionBar().getTitle().toString());
        assertEquals("Фирменные", carousel.get().getSupportActionBar().getSubtitle().toString());
        assertTrue(allTexts(currentPage(carousel.get().getSupportFragmentManager())).containsAll(
                Arrays.asList("Пицца-конструктор", "Выберите основу, соус и добавки", "400 р.")));
    }

    @Test
    public void carouselFetchesTheRestOfTheCategoryAndEachTabKeepsItsOwnDishes() {
        chooseKazanAddress();
        // Page size 1 means each list gets one dish per request, so a category of two dishes is
        // only half loaded in its list.
        server.setPageSize(1);
        try {
            ActivityController<MainActivity_> main = openMainScreen();
            ActivityController<RestrauntActivity_> restaurant = openFromList(main, "Пиццерия «Тесто»");
            // A category without subcategories opens the tabs at once.
            RecyclerView menu = menu(restaurant);
            row(menu, R.id.textViewResrauntMenuCategory, "Напитки").performClick();
            ActivityController<CategoriesActivity_> categories = follow(restaurant.get());
            ViewPager pager = categories.get().findViewById(R.id.viewPager);
            RecyclerView drinks = currentPage(categories.get().getSupportFragmentManager()).findViewById(R.id.recyclerView);
            // With one dish per page the drinks list shows only its first dish.
            waitFor("the first page of drinks", () -> texts(drinks, R.id.textViewItemTitle).equals(
                    Arrays.asList("Морс клюквенный")));

            // The next tab shows its own category; the drinks stay as they were.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            RecyclerView desserts = currentPage(categories.get().getSupportFragmentManager()).findViewById(R.id.recyclerView);
            waitFor("the desserts", () -> texts(desserts, R.id.textViewItemTitle).equals(Arrays.asList("Тирамису")));
            // Moving to the desserts tab must not replace or extend the drinks list.
            assertEquals(Arrays.asList("Морс клюквенный"), texts(drinks, R.id.textViewItemTitle));

            // The carousel gets the dishes of the category that the list has not loaded yet.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            row(drinks, R.id.textViewItemTitle, "Морс клюквенный").performClick();
            ActivityController<DishesCarouselActivity_> carousel = follow(categories.get());
            ViewPager cards = carousel.get().findViewById(R.id.viewPager);
            // A null adapter means the carousel is still fetching the category's remaining dishes;
            // it is set once they arrive.
            waitFor("the rest of the category", () -> cards.getAdapter() != null);
            assertTrue(allTexts(currentPage(carousel.get().getSupportFragmentManager())).contains("Морс клюквенный"));
            // The cola never appeared in the drinks list, so finding it on the cards shows the
            // carousel loaded the rest itself.
            assertTrue(allTexts(cards).contains("Кола"));
        } finally {
            // Restored here even on failure, so later tests get full pages.
            server.setPageSize(20);
        }
    }
}
