/*
 * Robolectric tests of a restaurant's reviews tab and the reviewer profile it links to. The tab
 * strip is the tabs widget's first child, and its second tab opens the reviews fragment. Both
 * tests tap a review's user block to open the profile, then read the profile's list once its
 * flipper shows its data page. The second test shrinks the server's page size to 1 so both lists
 * load page by page as they are scrolled, and puts 20 back afterwards.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;
import ru.cynetro.android.zakazaka.ui.userdata.UserProfileActivity_;

/** A restaurant's reviews and a reviewer's profile. */
public class CommentsTest extends MainScreenTestBase {

    @Test
    public void reviewsAndAReviewersProfile() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        ActivityController<RestrauntActivity_> restaurant = openFromList(main, "Пиццерия «Тесто»");
        // Child 0 of the tabs widget holds one view per tab, and index 1 is the reviews tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) restaurant.get().findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        RecyclerView comments = page(restaurant, CommentsFragment.class).findViewById(R.id.recyclerView);
        // Waits for the review list to hold exactly these two reviewers, in this order.
        waitFor("org.comment.list", () -> texts(comments, R.id.textViewUserName).equals(Arrays.asList("Анна", "Игорь")));
        View anna = row(comments, R.id.textViewUserName, "Анна");
        // containsAll ignores order: the review text, the restaurant name and the reply must all
        // appear on the row.
        assertTrue(allTexts(anna).containsAll(Arrays.asList("Очень вкусная пицца, привезли горячей.",
                "Пиццерия «Тесто»", "Спасибо, Анна! Ждём вас снова.")));

        anna.findViewById(R.id.linearLayoutUserComment).performClick();
        ActivityController<UserProfileActivity_> profile = follow(restaurant.get());
        ViewFlipper flipper = profile.get().findViewById(R.id.viewFlipper);
        // The flipper shows child 1 once the profile's data has arrived; before that the data page
        // is hidden.
        waitFor("customer.detail and customer.comments", () -> flipper.getDisplayedChild() == 1);
        assertEquals("Анна", profile.get().getTitle().toString());
        RecyclerView list = profile.get().findViewById(R.id.recyclerViewUserProfile);
        // The reviewer's orders, reviews and badges, then her reviews.
        assertEquals("12", texts(list, R.id.textOrderCount).get(0));
        assertEquals("3", texts(list, R.id.textCommentCount).get(0));
        assertEquals("3", texts(list, R.id.textBadgeCount).get(0));
        assertEquals(Arrays.asList("Пиццерия «Тесто»", "Суши «Волна»", "Кафе «Арбат»"), texts(list, R.id.textOrgName));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void reviewsComePageByPageAsTheUserScrolls() {
        chooseKazanAddress();
        // Page size 1 means each request returns a single review, so every further review needs a
        // scroll.
        server.setPageSize(1);
        try {
            ActivityController<MainActivity_> main = openMainScreen();
            ActivityController<RestrauntActivity_> restaurant = openFromList(main, "Пиццерия «Тесто»");
            ViewGroup tabs = (ViewGroup) ((ViewGroup) restaurant.get().findViewById(R.id.tabs)).getChildAt(0);
            tabs.getChildAt(1).performClick();
            EndlessRecyclerView comments = page(restaurant, CommentsFragment.class).findViewById(R.id.recyclerView);
            waitFor("org.comment.list", () -> texts(comments, R.id.textViewUserName).equals(Arrays.asList("Анна")));
            nextPage(comments);
            assertEquals(Arrays.asList("Анна", "Игорь"), texts(comments, R.id.textViewUserName));

            row(comments, R.id.textViewUserName, "Анна").findViewById(R.id.linearLayoutUserComment).performClick();
            ActivityController<UserProfileActivity_> profile = follow(restaurant.get());
            ViewFlipper flipper = profile.get().findViewById(R.id.viewFlipper);
            waitFor("customer.detail and customer.comments", () -> flipper.getDisplayedChild() == 1);
            EndlessRecyclerView list = profile.get().findViewById(R.id.recyclerViewUserProfile);
            assertEquals(Arrays.asList("Пиццерия «Тесто»"), texts(list, R.id.textOrgName));
            nextPage(list);
            assertEquals(Arrays.asList("Пиццерия «Тесто»", "Суши «Волна»"), texts(list, R.id.textOrgName));
            nextPage(list);
            assertEquals(Arrays.asList("Пиццерия «Тесто»", "Суши «Волна»", "Кафе «Арбат»"), texts(list, R.id.textOrgName));
        } finally {
            server.setPageSize(20);
        }
    }

    /** Scrolls to the end of the list, as the user does, and waits for the page it asks for. */
    private static void nextPage(EndlessRecyclerView list) {
        // 2000 px scrolls past the end. isRefreshing must turn true at once, which proves the
        // scroll asked for a page, and the test then waits until it clears.
        list.scrollBy(0, 2000);
        assertTrue("a page was asked for", list.isRefreshing());
        waitFor("the next page", () -> !list.isRefreshing());
    }
}
