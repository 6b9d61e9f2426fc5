/*
 * Robolectric tests that drive the support chat through the drawer screen and check each step
 * twice: once in the views, and once in the test server's record of the chat (server.chat). The
 * text, sticker and photo tests log in first, open support from the drawer and wait for the empty
 * chat before sending anything. The sent helper reads back the customer's last message of a given
 * kind from that record. The last test builds the drawer screen straight from an intent that
 * carries openMenuId.
 */
package ru.cynetro.android.zakazaka.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.cynetro.android.zakazaka.AccountTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;

/** The support chat and the operator's rating. */
public class SupportTest extends AccountTestBase {

    /**
     * The drawer's support opens an empty chat with the stickers loaded; a text, a sticker and a
     * photo go to the operator, whose answers show; a message the operator writes later arrives by
     * polling, and the rating bar that then appears rates the operator.
     */
    @Test
    public void chatTextStickerPhotoReplyAndRating() throws Exception {
        // The server keys the customer by the full number with the leading 7, while loginAs takes
        // the ten digits without it.
        String phone = "79005000040";
        chooseKazanAddress();
        loginAs("9005000040");
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();

        // Opening support loads both the history and the sticker list; the wait demands all six
        // stickers so that position 2 exists when it is tapped later.
        drawer(screen, R.id.drawer_support);
        RecyclerView stickers = screen.findViewById(R.id.recyclerViewSticker);
        waitFor("chat.history and chat.sticker.list", () -> "Есть вопрос?".equals(text(screen, R.id.textViewEmptyMainMessageWithIcon))
                && stickers.getAdapter().getItemCount() == 6);

        ((EditText) screen.findViewById(R.id.editTextSupportNewMessage)).setText("Где мой заказ?");
        screen.findViewById(R.id.imageButtonSupportSend).performClick();
        // The operator's reply quotes the customer's text, so this wait also proves the exact text
        // reached the server; the next two checks show the sent bubble and the cleared input.
        waitFor("the operator's answer", () -> texts(screen, R.id.textViewChatSupportMessage).contains(
                "Марина: Здравствуйте! Вы написали: «Где мой заказ?». Оператор ответит в течение нескольких минут."));
        assertTrue(texts(screen, R.id.textViewChatUserMessage).contains("Где мой заказ?"));
        assertEquals("", text(screen, R.id.editTextSupportNewMessage));

        screen.findViewById(R.id.imageButtonSelectStiker).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutStickerSelector).getVisibility());
        // The RecyclerView creates no view holders until it is laid out; without this pass
        // findViewHolderForAdapterPosition returns null.
        layout(screen.getWindow().getDecorView());
        stickers.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor("the sticker sent", () -> texts(screen, R.id.textViewChatSupportMessage).contains(
                "Марина: Спасибо за стикер! Чем ещё можем помочь?"));
        // Kind 2 is a sticker; tapping position 2 sends id 3, and the id is compared as a Long
        // because equals on boxed numbers fails across types.
        assertTrue(sent(phone, 2).get("sticker_id").equals(3L));

        // The storage permission is granted first; the photo steps in this test and the next rely
        // on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.imageButtonSelectPhoto).performClick();
        chooseItem((MaterialDialog) ShadowDialog.getLatestDialog(), "Выбрать из галереи");
        // Choosing the gallery starts an activity for result; the test captures it and answers it
        // below with a file Uri, in place of a gallery app.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "receipt.png");
        // The file is small but not empty, unlike the zero-byte file that the server refuses in
        // emptyTextAndUnreadablePhoto.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7, 7, 7});
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("the photo sent", () -> texts(screen, R.id.textViewChatSupportMessage).contains(
                "Марина: Спасибо, фотография получена, оператор уже смотрит её."));
        // A stored image path under the upload prefix shows that the picture was uploaded before
        // the chat message referring to it was added.
        assertTrue(((String) sent(phone, 1).get("image")).startsWith("/images/upload/chat-"));

        // The operator writes on his own: the chat's polling (profile.counters) brings it in.
        server.operatorMessage(userInfo().getDeviceId(), "Ваш заказ уже в пути");
        // Operator messages are shown with a name prefix (as in «Марина: …»), so the match is on
        // the end of the text.
        waitFor("the operator's message by polling", () -> texts(screen, R.id.textViewChatSupportMessage).stream()
                .anyMatch(t -> t.endsWith("Ваш заказ уже в пути")));

        // A while after the operator's last message the bar for rating him appears over the toolbar.
        View bar = screen.findViewById(R.id.expandableLayout);
        // The bar does not show at once; the wait keeps checking until it becomes visible.
        waitFor("the rating bar", () -> bar.getVisibility() == View.VISIBLE);
        // The polling goes on while the bar is shown.
        server.operatorMessage(userInfo().getDeviceId(), "Если всё в порядке, оцените, пожалуйста, нашу работу");
        waitFor("the next message by polling", () -> texts(screen, R.id.textViewChatSupportMessage).stream()
                .anyMatch(t -> t.endsWith("Если всё в порядке, оцените, пожалуйста, нашу работу")));
        // The star opens the rating bar, and setting 4 sends the rating; the toast and the hidden
        // bar follow at once, while the server update is waited for.
        tap(screen, screen.findViewById(R.id.imageStar));
        ((RatingBar) screen.findViewById(R.id.ratingBarCommentAdd)).setRating(4);
        assertEquals("Спасибо за оценку!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());
        // The list is read before the rating is stored; its last entry must still be the
        // operator's second message, the one that receives the rating.
        List<Map<String, Object>> chat = server.chat(phone);
        // The rating is attached to the last chat entry and compared as the boxed Integer 4.
        waitFor("operator.rating", () -> server.chat(phone).get(server.chat(phone).size() - 1).get("rating").equals(4));
        assertTrue(((String) chat.get(chat.size() - 1).get("message")).endsWith("Если всё в порядке, оцените, пожалуйста, нашу работу"));
    }

    /**
     * The order-status screen opens the drawer screen straight on the support chat or on the
     * reviews (MainActivity.show(activity, openMenuId)).
     */
    @Test
    public void openMenuIdOpensSupportOrReviews() {
        chooseKazanAddress();
        loginAs("9005000042");
        Activity support = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(RuntimeEnvironment.getApplication())
                .openMenuId(R.id.drawer_support).get()).setup().get();
        // Runs the main looper's pending tasks so the screen's title and first request are in
        // place before the checks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Поддержка", support.getTitle().toString());
        waitFor("chat.history", () -> "Есть вопрос?".equals(text(support, R.id.textViewEmptyMainMessageWithIcon)));

        // The same intent with another menu id opens the reviews instead; each screen waits for
        // its own empty-state text.
        Activity reviews = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(RuntimeEnvironment.getApplication())
                .openMenuId(R.id.drawer_comments).get()).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Мои отзывы", reviews.getTitle().toString());
        waitFor("profile.comments", () -> "Отзывов пока нет".equals(text(reviews, R.id.textViewEmptyMainMessageWithIcon)));
    }

    /** The customer's last message of this kind (0 text, 1 photo, 2 sticker) as the server keeps it. */
    private static Map<String, Object> sent(String phone, int data) {
        Map<String, Object> last = null;
        // Every match overwrites the last one, so the final matching entry in the server's order
        // wins; if nothing matches, null is returned.
        for (Map<String, Object> m : server.chat(phone)) {
            // The stored kind must be an Integer, because equals against the boxed int fails for
            // any other number type.
            if (!(Boolean) m.get("operator") && m.get("data").equals(data)) {
                last = m;
            }
        }
        return last;
    }

    /**
     * An empty text is refused without a request; a photo the server cannot read stays in the chat
     * marked as failed, with a message.
     */
    @Test
    public void emptyTextAndUnreadablePhoto() throws Exception {
        String phone = "79005000041";
        chooseKazanAddress();
        loginAs("9005000041");
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();
        drawer(screen, R.id.drawer_support);
        waitFor("chat.history", () -> "Есть вопрос?".equals(text(screen, R.id.textViewEmptyMainMessageWithIcon)));

        ((EditText) screen.findViewById(R.id.editTextSupportNewMessage)).setText("   ");
        screen.findViewById(R.id.imageButtonSupportSend).performClick();
        assertEquals("Введите сообщение", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.chat(phone).size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.imageButtonSelectPhoto).performClick();
        chooseItem((MaterialDialog) ShadowDialog.getLatestDialog(), "Выбрать из галереи");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.png");
        // A zero-byte file gives the server nothing to read; the photo then stays in the chat
        // under the error overlay, the photo button remains usable and the server stores no
        // message.
        Files.write(empty.toPath(), new byte[0]);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        waitFor("chat.add refused", () -> "Не удалось отправить фото".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewErrorOverlay).getVisibility());
        assertTrue(screen.findViewById(R.id.imageButtonSelectPhoto).isClickable());
        assertEquals(0, server.chat(phone).size());
    }
}
