package ru.cynetro.android.zakazaka.ui.restaurants.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;

/** J8: filter and sort the restaurant list. */
public class FilterRestaurantsTest extends MainScreenTestBase {

    @Test
    public void filterBySushiSortedByRating() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        RecyclerView list = restaurantList(main);
        assertEquals(4, texts(list, R.id.textViewRestrauntTitle).size());

        main.get().findViewById(R.id.fabRestrauntListFilter).performClick();
        Intent filterIntent = shadowOf(main.get()).peekNextStartedActivity();
        ActivityController<FilterRestrauntsActivity_> filter = follow(main.get());
        RecyclerView options = cuisines(filter);
        assertTrue(texts(options, R.id.textViewFilterCuisineTitle).containsAll(Arrays.asList("Пицца", "Суши", "Бургеры")));
        rows(options).get(0).findViewById(R.id.radioRate).performClick();
        row(options, R.id.textViewFilterCuisineTitle, "Суши").performClick();
        filter.get().findViewById(R.id.buttonFilterAccept).performClick();

        returnResult(main, filterIntent, filter.get());
        waitFor("the filtered list", () -> texts(list, R.id.textViewRestrauntTitle).equals(
                Collections.singletonList("Суши «Волна»")));
        assertEquals("rating", userInfo().getSort());
    }

    static RecyclerView cuisines(ActivityController<FilterRestrauntsActivity_> filter) {
        ViewFlipper flipper = filter.get().findViewById(R.id.viewFlipperFilter);
        waitFor("cuisine.list", () -> flipper.getDisplayedChild() == 1);
        return filter.get().findViewById(R.id.recyclerView);
    }

    /** Hands the filter screen's result back to the main screen, as the system does when it closes. */
    static void returnResult(ActivityController<MainActivity_> main, Intent request, Activity filter) {
        assertTrue(filter.isFinishing());
        shadowOf(main.get()).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }
}
