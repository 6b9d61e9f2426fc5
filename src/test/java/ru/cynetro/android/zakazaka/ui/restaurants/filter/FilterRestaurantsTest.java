/*
 * Robolectric tests of the filter screen that narrows and sorts the main screen's restaurant list.
 * Each test opens the filter from the list's button, works on its cuisine options, accepts, and
 * hands the filter's result back to the main screen with returnResult, then waits for the list to
 * change. The second test also checks that the filter reopens as it was left, that leaving by the
 * arrow cancels, and that clearing brings back the full list and the "popular" sort. cuisines is
 * shared by both tests: it blocks until the flipper shows the cuisine list.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;

/** Filter and sort the restaurant list. */
public class FilterRestaurantsTest extends MainScreenTestBase {

    @Test
    public void filterBySushiSortedByRating() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        RecyclerView list = restaurantList(main);
        // Four restaurants before any filter is the baseline that the clear step at the end of the
        // second test returns to.
        assertEquals(4, texts(list, R.id.textViewRestrauntTitle).size());

        main.get().findViewById(R.id.fabRestrauntListFilter).performClick();
        ActivityController<FilterRestrauntsActivity_> filter = follow(main.get());
        RecyclerView options = cuisines(filter);
        assertTrue(texts(options, R.id.textViewFilterCuisineTitle).containsAll(Arrays.asList("Пицца", "Суши", "Бургеры")));
        // The first row is not a cuisine but the header with the sort and payment controls, which
        // is why the radio and the pay-online view are looked up in row 0.
        rows(options).get(0).findViewById(R.id.radioRate).performClick();
        row(options, R.id.textViewFilterCuisineTitle, "Суши").performClick();
        filter.get().findViewById(R.id.buttonFilterAccept).performClick();

        // The filter activity is separate, so its result only reaches the main screen through this
        // hand-over; without it the list would never reload.
        returnResult(filter.get(), main.get());
        waitFor("the filtered list", () -> texts(list, R.id.textViewRestrauntTitle).equals(
                Collections.singletonList("Суши «Волна»")));
        // The chosen sort is kept in the user's stored info, so it is read there rather than from
        // the screen.
        assertEquals("rating", userInfo().getSort());
    }

    @Test
    public void noMatchShowsTheFilterMessageAndTheFilterComesBackAsLeft() {
        chooseKazanAddress();
        // Location allowed, so no geolocation prompt heads the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity_> main = openMainScreen();
        RecyclerView list = restaurantList(main);
        // The list's own empty view (the search tabs below it have theirs).
        ViewGroup data = (ViewGroup) ((ViewGroup) main.get().getSupportFragmentManager()
                .findFragmentByTag("RestrauntsListFragment").requireView()).getChildAt(1);
        // The empty view is the last child of the data container, so it is found by position
        // rather than by id alone.
        TextView emptyText = data.getChildAt(data.getChildCount() - 1).findViewById(R.id.textViewEmptyDescription);

        // Вок is an additional cuisine (behind the expand row); only «Волна» has it, and it takes no online payment.
        main.get().findViewById(R.id.fabRestrauntListFilter).performClick();
        ActivityController<FilterRestrauntsActivity_> filter = follow(main.get());
        RecyclerView options = cuisines(filter);
        // Before the expand row is clicked the additional cuisine must be hidden; this proves the
        // expand step does something.
        assertFalse(texts(options, R.id.textViewFilterCuisineTitle).contains("Вок"));
        rows(options).stream().filter(r -> r.findViewById(R.id.imageViewFilterExpand) != null).findFirst().get().performClick();
        row(options, R.id.textViewFilterCuisineTitle, "Вок").performClick();
        rows(options).get(0).findViewById(R.id.viewFilterPayOnline).performClick();
        filter.get().findViewById(R.id.buttonFilterAccept).performClick();
        returnResult(filter.get(), main.get());
        // GONE on the list means no restaurant matched; the empty text is then set to the filter
        // message.
        waitFor("the empty list", () -> list.getVisibility() == View.GONE);
        assertEquals("Под выбранные условия не подходит ни один ресторан. Измените фильтр", emptyText.getText().toString());

        // The filter opens as it was left: the list of cuisines expanded at Вок, online payment ticked.
        main.get().findViewById(R.id.fabRestrauntListFilter).performClick();
        filter = follow(main.get());
        options = cuisines(filter);
        // The check mark being visible shows that the cuisine list came back expanded with Вок
        // still chosen.
        assertEquals(View.VISIBLE, row(options, R.id.textViewFilterCuisineTitle, "Вок")
                .findViewById(R.id.imageViewFilterCheck).getVisibility());
        assertTrue(((CheckBox) rows(options).get(0).findViewById(R.id.checkBoxFilterPayOnline)).isChecked());
        // Leaving by the arrow keeps the filter.
        shadowOf(filter.get()).clickMenuItem(android.R.id.home);
        returnResult(filter.get(), main.get());
        // The arrow leaves with RESULT_CANCELED, so the main screen keeps its filter and the list
        // stays empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter.get()).getResultCode());

        // Clearing it brings all restaurants back.
        main.get().findViewById(R.id.fabRestrauntListFilter).performClick();
        filter = follow(main.get());
        // The result is ignored; the call is made only to wait until the cuisine list is shown
        // before the clear item is clicked.
        cuisines(filter);
        shadowOf(filter.get()).clickMenuItem(R.id.action_clear_filter);
        filter.get().findViewById(R.id.buttonFilterAccept).performClick();
        returnResult(filter.get(), main.get());
        waitFor("the whole list", () -> texts(list, R.id.textViewRestrauntTitle).size() == 4);
        assertEquals("popular", userInfo().getSort());
        // With the filter cleared the same empty view falls back to its no-delivery text, even
        // though the list now has rows.
        assertEquals("По вашему адресу пока никто не доставляет", emptyText.getText().toString());
    }

    static RecyclerView cuisines(ActivityController<FilterRestrauntsActivity_> filter) {
        ViewFlipper flipper = filter.get().findViewById(R.id.viewFlipperFilter);
        // Child 1 of the flipper is the loaded cuisine list; until then the recycler may be empty,
        // so rows would not be found.
        waitFor("cuisine.list", () -> flipper.getDisplayedChild() == 1);
        return filter.get().findViewById(R.id.recyclerView);
    }
}
