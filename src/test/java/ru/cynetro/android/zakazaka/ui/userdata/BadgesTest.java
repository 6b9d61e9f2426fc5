package ru.cynetro.android.zakazaka.ui.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.AccountTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.ui.MainActivity_;

/**
 * The customer's badges. (The night badge is earned by an order placed before 6:00 Moscow
 * time, so the tests accept it among the new ones whenever they run.)
 */
public class BadgesTest extends AccountTestBase {

    /**
     * After the first delivered order the drawer's badge opens the badges, where the new badge
     * «Друг сервиса» is announced in a dialog; once acknowledged the badges are marked viewed on the
     * server, so the next visit announces nothing. A locked badge's card shows its progress.
     */
    @Test
    public void newBadgeAnnouncedOnceAndMarkedViewed() {
        chooseKazanAddress();
        loginAs("9005000060");
        long orderId = placeOrder(102, 10203, 1, "Иван");
        for (int step = 0; step < 3; step++) {
            server.advanceOrder(orderId);
        }
        ActivityController<MainActivity_> main = openMainScreen();
        View badge = main.get().findViewById(R.id.imageViewDrawerBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());

        badge.performClick();
        Intent badgesStart = started(BadgesActivity_.class);
        Activity badges = open(badgesStart);
        assertEquals("Мои значки", badges.getTitle().toString());
        MaterialDialog announced = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Новый значок!", dialogText(announced, R.id.textViewOneBadgeTitle));
        assertEquals("Вы получили значок «Друг сервиса» и 100 бонусных баллов!\nПолучил первый заказ",
                dialogText(announced, R.id.textViewOneBadgeDescription));
        assertEquals("Здорово!", dialogText(announced, R.id.buttonOneBadgeOk));
        acknowledgeAll();

        MaterialDialog locked = openCard(badges, "Суперзвезда");
        assertEquals("Напишите три отзыва о ресторанах", dialogText(locked, R.id.textViewOneBadgeDescription));
        assertEquals("0", dialogText(locked, R.id.textViewAction));
        assertEquals("/3", dialogText(locked, R.id.textViewActionTotal));
        assertEquals("Отлично", dialogText(locked, R.id.buttonOneBadgeOk));
        locked.findViewById(R.id.buttonOneBadgeOk).performClick();

        // profile.badges.view has been sent: a new visit announces nothing.
        Dialog last = ShadowDialog.getLatestDialog();
        open(badgesStart);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * Two badges earned together (first order delivered, third review written) are announced one
     * after the other, in the order they were earned; an earned badge's card shows its description.
     */
    @Test
    public void badgesEarnedTogetherAnnouncedInTurn() {
        chooseKazanAddress();
        loginAs("9005000061");
        NetworkService_ network = NetworkService_.getInstance_(RuntimeEnvironment.getApplication());
        for (int review = 1; review <= 3; review++) {
            long orderId = placeOrder(102, 10203, 1, "Иван");
            for (int step = 0; step < 3; step++) {
                server.advanceOrder(orderId);
            }
            // Reviewed as UserCommentsAddActivity sends it.
            network.orgCommentAdd(102, "Отзыв " + review, 5);
            waitFor("org.comment.add " + review, () -> server.order(orderId).get("reviewed").equals(true));
        }

        Activity badges = open(BadgesActivity_.intent(RuntimeEnvironment.getApplication()).get());
        List<String> announced = acknowledgeAll();
        assertEquals("Вы получили значок «Друг сервиса» и 100 бонусных баллов!\nПолучил первый заказ", announced.get(0));
        assertEquals("Вы получили значок «Суперзвезда» и 100 бонусных баллов!\nНаписал три отзыва", announced.get(1));

        MaterialDialog earned = openCard(badges, "Суперзвезда");
        assertEquals("Написал три отзыва", dialogText(earned, R.id.textViewOneBadgeDescription));
        assertEquals("Закрыть", dialogText(earned, R.id.buttonOneBadgeOk));
        assertEquals(View.GONE, earned.findViewById(R.id.emptyBlock).getVisibility());
    }

    /** Builds the badges screen from the app's intent and waits for its three badges. */
    private static Activity open(Intent intent) {
        Activity badges = Robolectric.buildActivity(BadgesActivity_.class, intent).setup().get();
        waitFor("profile.detail", () -> ((RecyclerView) badges.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        return badges;
    }

    /** Presses «Здорово!» on each new-badge dialog in turn; returns their texts. */
    private static List<String> acknowledgeAll() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        while (dialog != null && dialog.isShowing() && "Новый значок!".equals(dialogText(dialog, R.id.textViewOneBadgeTitle))) {
            texts.add(dialogText(dialog, R.id.textViewOneBadgeDescription));
            dialog.findViewById(R.id.buttonOneBadgeOk).performClick();
            assertFalse(dialog.isShowing());
            dialog = ShadowDialog.getLatestDialog();
        }
        return texts;
    }

    /** Taps the grid's cards until the one with this title opens; returns its dialog. */
    private static MaterialDialog openCard(Activity badges, String title) {
        RecyclerView grid = badges.findViewById(R.id.recyclerView);
        layout(badges.getWindow().getDecorView());
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            MaterialDialog card = (MaterialDialog) ShadowDialog.getLatestDialog();
            if (title.equals(dialogText(card, R.id.textViewOneBadgeTitle))) {
                return card;
            }
            card.dismiss();
        }
        throw new AssertionError("no card " + title);
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
