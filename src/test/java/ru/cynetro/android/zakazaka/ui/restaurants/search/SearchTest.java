/*
 * Robolectric tests of search on the main screen's restaurant list. Typing into the toolbar's
 * search field, or a voice search intent, moves the list's flipper to the search view, where tab
 * fragments show all results, dishes and restaurants. type, field, tabList and emptyView find
 * these views through the toolbar's search item and the list fragment's child fragments. A dish
 * clicked in a tab opens a search carousel, a query with no results shows each tab's empty view,
 * and clearing the text returns the flipper to the list.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;

/** Search dishes and restaurants from the restaurant list. */
public class SearchTest extends MainScreenTestBase {

    @Test
    public void typedSearchShowsTabsAndADishOpensTheCarousel() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        // The result is ignored; the call only makes sure the list is up before searching.
        restaurantList(main);

        type(main, "пицц");
        RecyclerView all = tabList(main, AllSearchFragment.class);
        // The All tab shows both pizzas and their one restaurant; the count is awaited since
        // results arrive later.
        waitFor("the All tab", () -> texts(all, R.id.textViewItemFoodName).size() == 2);
        assertEquals(Collections.singletonList("Пиццерия «Тесто»"), texts(all, R.id.textViewItemOrgName));
        RecyclerView food = tabList(main, FoodSearchFragment.class);
        assertEquals(Arrays.asList("Пицца «Тесто»", "Пицца-конструктор"), texts(food, R.id.textViewItemFoodName));
        RecyclerView rest = tabList(main, RestSearchFragment.class);
        assertEquals(Collections.singletonList("Пиццерия «Тесто»"), texts(rest, R.id.textViewItemOrgName));

        row(food, R.id.textViewItemFoodName, "Пицца-конструктор").performClick();
        ActivityController<SearchCarouselActivity_> carousel = follow(main.get());
        ViewPager pager = carousel.get().findViewById(R.id.viewPager);
        // The carousel's title quotes the query text as typed, not the dish.
        assertEquals("Поиск: 'пицц'", carousel.get().getTitle().toString());
        assertTrue(allTexts(pager).containsAll(Arrays.asList("Пицца-конструктор", "400 р.")));
    }

    @Test
    public void voiceSearchPicksItsTabAndNothingFoundShowsTheEmptyView() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        restaurantList(main);

        // The system hands the spoken text to the main screen as a search intent.
        Intent voice = new Intent(Intent.ACTION_SEARCH);
        voice.putExtra(SearchManager.QUERY, "суши");
        // newIntent hands the intent to the running activity instead of starting a new one.
        main.newIntent(voice);
        RecyclerView rest = tabList(main, RestSearchFragment.class);
        waitFor("voice.search, then the search", () -> texts(rest, R.id.textViewItemOrgName).equals(
                Collections.singletonList("Суши «Волна»")));
        // The spoken text is copied into the search field, so the query can be edited after.
        assertEquals("суши", field(main).getText().toString());
        ViewPager tabs = main.get().findViewById(R.id.viewPagerSearchFood);
        // Index 2 is the tab the voice search picks, and it is the one whose list is checked
        // above.
        assertEquals(2, tabs.getCurrentItem());

        // Nothing found: each tab shows its empty view.
        type(main, "пельмени");
        RecyclerView all = tabList(main, AllSearchFragment.class);
        // Both lists are GONE when nothing matched, which means their empty views are the ones to
        // read.
        waitFor("the empty search", () -> all.getVisibility() == View.GONE && rest.getVisibility() == View.GONE);
        assertTrue(allTexts(emptyView(all)).contains("Не нашли ни блюд, ни ресторанов. Попробуйте другой запрос"));
        assertTrue(allTexts(emptyView(rest)).contains("Не нашли ресторанов. Попробуйте другой запрос"));

        // Clearing the text goes back to the restaurant list.
        field(main).setText("");
        ViewFlipper flipper = main.get().findViewById(R.id.viewFlipperRestraunt);
        // Child 0 of the flipper is the restaurant list; tabList waits for child 1, the search
        // view.
        assertEquals(0, flipper.getDisplayedChild());
    }

    /** The empty view beside a tab's list. */
    private static View emptyView(RecyclerView list) {
        // The empty view is the last child of the list's parent, the same layout as the list's own
        // empty view in the filter tests.
        ViewGroup data = (ViewGroup) list.getParent();
        return data.getChildAt(data.getChildCount() - 1);
    }

    static EditText field(ActivityController<MainActivity_> main) {
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        // The search view is the action view of the toolbar's search item, so it exists only once
        // the menu is built.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        return search.findViewById(androidx.appcompat.R.id.search_src_text);
    }

    /** Types into the list's search field, as the user does after tapping the search icon. */
    static void type(ActivityController<MainActivity_> main, String text) {
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The search button is clicked first, as the user does; the text field is found inside the
        // search view afterwards.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        EditText field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText(text);
    }

    /** The list of one search tab (the fragments the list's pager holds). */
    static RecyclerView tabList(ActivityController<MainActivity_> main, Class<?> tab) {
        Fragment list = main.get().getSupportFragmentManager().findFragmentByTag("RestrauntsListFragment");
        ViewFlipper flipper = list.requireView().findViewById(R.id.viewFlipperRestraunt);
        // The tabs' fragments exist only after the flipper shows the search view, so it is awaited
        // before they are looked for.
        waitFor("the search view", () -> flipper.getDisplayedChild() == 1);
        // The tabs are found by class among the list fragment's child fragments, since their order
        // is not relied on.
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.requireView().findViewById(R.id.recyclerView);
            }
        }
        // Failing with the tab's name makes a missing fragment show which tab was asked for,
        // rather than a null list later.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }
}
