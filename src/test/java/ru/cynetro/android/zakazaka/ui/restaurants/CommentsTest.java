package ru.cynetro.android.zakazaka.ui.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.MainScreenTestBase;
import ru.cynetro.android.zakazaka.ui.userdata.UserProfileActivity_;

/** J24: a restaurant's reviews and a reviewer's profile. */
public class CommentsTest extends MainScreenTestBase {

    @Test
    public void reviewsAndAReviewersProfile() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        row(restaurantList(main), R.id.textViewRestrauntTitle, "Пиццерия «Тесто»").performClick();
        ActivityController<RestrauntActivity_> restaurant = follow(main.get());
        RestaurantTest.loaded(restaurant);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) restaurant.get().findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        RecyclerView comments = RestaurantTest.page(restaurant, CommentsFragment.class).findViewById(R.id.recyclerView);
        waitFor("org.comment.list", () -> texts(comments, R.id.textViewUserName).size() == 2);
        for (View r : rows(comments)) System.out.println("  " + allTexts(r));

        row(comments, R.id.textViewUserName, "Анна").findViewById(R.id.linearLayoutUserComment).performClick();
        ActivityController<UserProfileActivity_> profile = follow(restaurant.get());
        ViewFlipper flipper = profile.get().findViewById(R.id.viewFlipper);
        waitFor("customer.detail and customer.comments", () -> flipper.getDisplayedChild() == 1);
        System.out.println("TITLE " + profile.get().getTitle());
        RecyclerView list = profile.get().findViewById(R.id.recyclerViewUserProfile);
        for (View r : rows(list)) System.out.println("  P " + allTexts(r));
    }
}
