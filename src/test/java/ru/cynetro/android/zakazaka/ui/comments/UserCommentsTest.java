/*
 * Drives the user's review screens in Robolectric against the test server. The shared setup logs a
 * customer in, places an order and advances it three server steps, then opens the drawer's
 * comments, where the order waits for a review. The first test rates the order and fills in the
 * add-review screen, hands that screen's result back to the main screen by hand, then edits and
 * deletes the review through dialogs. The second test checks the hint on a second visit and that
 * the review screen refuses incomplete input. The tests move each activity through its lifecycle
 * themselves, so the order of pause, restart, receiveResult and resume matters.
 */
package ru.cynetro.android.zakazaka.ui.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.cynetro.android.zakazaka.AccountTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;

/** My reviews, reviewing a delivered order, editing and deleting a review. */
public class UserCommentsTest extends AccountTestBase {

    /**
     * A delivered order waits for a review in the drawer's comments; four stars open the review
     * screen, where a dish is liked and the text saved; the review then shows with the restaurant's
     * answer, is edited and finally deleted.
     */
    @Test
    public void reviewDeliveredOrderThenEditAndDelete() {
        ActivityController<MainActivity_> main = commentsAwaitingReview("9005000030");
        Activity screen = main.get();
        // The last order id is the one the setup just placed, so it is read before anything else
        // can place another.
        long orderId = server.lastOrderId();
        assertEquals("1200 р.", text(screen, R.id.textViewItemNewUserCommentCost));
        // The hint over the list is closed before the rating is set on the row beneath it.
        screen.findViewById(R.id.imageViewCommentsCoachClose).performClick();

        ((RatingBar) screen.findViewById(R.id.ratingBarComment)).setRating(4);
        // Four stars do not send anything; they start the review screen for a result, and the
        // intent captured here is later used to build that screen.
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UserCommentsAddActivity_.class.getName(), add.intent.getComponent().getClassName());
        // The review screen covers the list, which leaves it through its scene transition.
        main.pause().stop();
        // Robolectric does not launch a started activity itself, so the review screen is built
        // from the captured intent. The checks below show that the intent carried the restaurant,
        // the four stars and the ordered dish.
        ActivityController<UserCommentsAddActivity_> addController = Robolectric.buildActivity(
                UserCommentsAddActivity_.class, add.intent).setup();
        UserCommentsAddActivity_ review = addController.get();
        assertEquals("Суши «Волна»", text(review, R.id.textViewUserAddCommentOrgName));
        assertEquals(4f, ((RatingBar) review.findViewById(R.id.ratingBarUserAddComment)).getRating(), 0f);
        assertEquals(Collections.singletonList("Сет «Волна»"), texts(review, R.id.textViewItemOrderCommentTitle));

        review.findViewById(R.id.buttonItemOrderCommentLike).performClick();
        // The like reaches the server; the wait ends once the order's liked list holds exactly
        // item 10203, the dish the setup ordered.
        waitFor("profile.item.like", () -> server.order(orderId).get("liked").equals(Collections.singletonList(10203L)));

        ((EditText) review.findViewById(R.id.editTextUserAddCommentText)).setText("Очень вкусно");
        shadowOf(review).clickMenuItem(R.id.action_save);
        // Saving sends the review and closes the screen, so finishing marks the end of the
        // request.
        waitFor("org.comment.add", review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertEquals(true, server.order(orderId).get("reviewed"));
        // Restart comes before the result and resume after it, in the order Android delivers a
        // result to an activity coming back to the foreground; the main screen then reloads its
        // list.
        main.restart();
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
        main.resume();

        waitFor("my review in the list", () -> "Очень вкусно".equals(text(screen, R.id.textViewCommentText)));
        assertEquals(4f, ((RatingBar) screen.findViewById(R.id.ratingBarComment)).getRating(), 0f);
        assertEquals("Суши «Волна»", text(screen, R.id.textViewSuppurtName).trim());
        assertTrue(text(screen, R.id.textViewCommentSupportText).contains("за отзыв о заказе №" + orderId));
        // Once reviewed, the order no longer appears among those awaiting a review.
        assertEquals(Collections.emptyList(), texts(screen, R.id.textViewItemNewUserCommentOrgName));

        screen.findViewById(R.id.imageViewChangeComment).performClick();
        // The dialog is shown through the main looper, which is idled before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextOrgCommentAdd)).setText("Очень вкусно, спасибо");
        ((RatingBar) edit.findViewById(R.id.ratingBarCommentAdd)).setRating(5);
        // The positive button sends the new text and five stars; the list then shows both, and a
        // toast confirms the change.
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("org.comment.edit", () -> "Очень вкусно, спасибо".equals(text(screen, R.id.textViewCommentText)));
        assertEquals("Отзыв изменён", ShadowToast.getTextOfLatestToast());
        assertEquals(5f, ((RatingBar) screen.findViewById(R.id.ratingBarComment)).getRating(), 0f);

        // The same change icon opens the dialog again; this time its negative button deletes the
        // review.
        screen.findViewById(R.id.imageViewChangeComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog remove = (MaterialDialog) ShadowDialog.getLatestDialog();
        remove.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor("org.comment.remove", () -> "Отзыв удалён".equals(ShadowToast.getTextOfLatestToast()));
        // With the only review gone, the list has no rows and shows its empty-state message.
        waitFor("the empty list", () -> texts(screen, R.id.textViewCommentText).isEmpty());
        assertEquals("Отзывов пока нет", text(screen, R.id.textViewEmptyMainMessageWithIcon));
    }

    /**
     * With an order waiting for a review and no reviews yet, the second visit to the list (a new
     * fragment, the visit counter reaching 2) shows the list with the hint over it. The review
     * screen refuses to send without stars or without text.
     */
    @Test
    public void hintOnFirstVisitAndReviewNeedsStarsAndText() {
        Activity screen = commentsAwaitingReview("9005000031").get();
        long orderId = server.lastOrderId();
        // The main looper is idled so anything posted after the list loaded has run before the
        // hint's visibility is checked on this first visit.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.frameLayoutCommentsCoach).getVisibility());

        // Going to the restaurants and back creates a new comments fragment, which counts as the
        // second visit.
        drawer(screen, R.id.drawer_restraunts);
        drawer(screen, R.id.drawer_comments);
        waitFor("the list on the second visit",
                () -> "Суши «Волна»".equals(text(screen, R.id.textViewItemNewUserCommentOrgName)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameLayoutCommentsCoach).getVisibility());
        screen.findViewById(R.id.imageViewCommentsCoachClose).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.frameLayoutCommentsCoach).getVisibility());

        // The row's send area starts the review screen without a rating, so that screen opens on
        // zero stars.
        screen.findViewById(R.id.linearLayoutSendComment).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        UserCommentsAddActivity_ review = Robolectric.buildActivity(UserCommentsAddActivity_.class, add.intent).setup().get();
        assertEquals(0f, ((RatingBar) review.findViewById(R.id.ratingBarUserAddComment)).getRating(), 0f);
        ((EditText) review.findViewById(R.id.editTextUserAddCommentText)).setText("Без звёзд");
        // Text without stars is refused with a snackbar. Then three stars with blank text are
        // refused too, so text made only of spaces counts as empty.
        shadowOf(review).clickMenuItem(R.id.action_save);
        waitFor("no stars refused", () -> "Поставьте оценку".equals(snackbar(review)));
        ((RatingBar) review.findViewById(R.id.ratingBarUserAddComment)).setRating(3);
        ((EditText) review.findViewById(R.id.editTextUserAddCommentText)).setText("   ");
        shadowOf(review).clickMenuItem(R.id.action_save);
        waitFor("no text refused", () -> "Напишите текст отзыва".equals(snackbar(review)));
        // Neither refusal closes the screen or marks the order reviewed on the server.
        assertFalse(review.isFinishing());
        assertEquals(false, server.order(orderId).get("reviewed"));
    }

    /**
     * The main screen on the drawer's comments of a customer whose order from Volna (1200) was
     * delivered and waits for a review.
     */
    private static ActivityController<MainActivity_> commentsAwaitingReview(String phone) {
        chooseKazanAddress();
        loginAs(phone);
        // The order holds item 10203, the dish the first test later likes.
        long orderId = placeOrder(102, 10203, 1, "Иван");
        // Three advances bring the new order to the state in which it can be reviewed; the wait
        // below confirms this by its row appearing.
        for (int step = 0; step < 3; step++) {
            server.advanceOrder(orderId);
        }
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();
        drawer(screen, R.id.drawer_comments);
        // Callers rely on the list being loaded when this returns: the wait ends only when the row
        // awaiting a review shows the restaurant's name.
        waitFor("profile.comments.can", () -> "Суши «Волна»".equals(text(screen, R.id.textViewItemNewUserCommentOrgName)));
        return main;
    }
}
