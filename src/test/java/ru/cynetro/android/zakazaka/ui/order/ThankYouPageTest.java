/*
 * Robolectric tests of the order status page after cash orders. Automatic status advance on poll
 * is turned off, so an order moves only when the test calls advanceOrder or cancelOrder. nextPoll
 * then moves the main looper on so the page polls and redraws. The first test walks from waiting
 * to accepted, on the way and delivered, checking the call button, the CALL_PHONE request, the
 * dialled number and the tracking screen. The second answers "not delivered" on one order and
 * cancels a second one. The @After hook puts automatic advance back on the shared server.
 */
package ru.cynetro.android.zakazaka.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.cart.CartTestBase;

/** The status of a placed order. */
public class ThankYouPageTest extends CartTestBase {

    /**
     * JUnit runs this after every test, failed ones too, so later tests see statuses move on each
     * poll again.
     */
    @After
    public void pollsMoveOrdersAgain() {
        server.setAdvanceOnPoll(true);
    }

    /** The page's next poll, 30 seconds on. */
    private static void nextPoll() {
        // idleFor moves the paused main looper's clock on, running every task due in that span,
        // such as the page's next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void thePagePollsEachStatusAsksDeliveredAndTheTrackingScreenShowsTheCourier() {
        loginAs("9004000004");
        chooseKazanAddress();
        // With automatic advance off, the order stays in its first status until the test moves it.
        server.setAdvanceOnPoll(false);
        OrderingActivity_ ordering = testoOrderForm();
        ((EditText) ordering.findViewById(R.id.editTextOrderingName)).setText("Илья");
        tap(ordering.findViewById(R.id.radioButtonOrderingCash));
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        // A cash order finishes the form at once, with no payment page in between.
        waitFor("the order", ordering::isFinishing);
        long orderId = server.lastOrderId();
        ThankYouPageActivity_ thanks = follow(ordering, ThankYouPageActivity_.class).get();

        waitFor("waiting", () -> find(thanks, "Ожидает подтверждения") != null);
        assertEquals("Ваш заказ принят", ((TextView) thanks.findViewById(R.id.textViewOrderStatusTitle)).getText().toString());
        View row = row(thanks, "Пиццерия «Тесто»");
        assertEquals("Вы получите 50 баллов", text(row, R.id.textBonus));

        // One advance per poll step. Rows are looked up again after each poll, because the list
        // may bind new row views when it refreshes.
        server.advanceOrder(orderId);
        nextPoll();
        // The accepted status shows as a delivery time on the row; at that stage the call button
        // phones the restaurant.
        waitFor("accepted", () -> text(row(thanks, "Пиццерия «Тесто»"), R.id.textDeliveryTime) != null);
        assertEquals("Позвонить в ресторан", text(row(thanks, "Пиццерия «Тесто»"), R.id.buttonCallCourier));

        server.advanceOrder(orderId);
        nextPoll();
        waitFor("on the way", () -> find(thanks, "Курьер в пути") != null);
        assertEquals("Позвонить курьеру", text(row(thanks, "Пиццерия «Тесто»"), R.id.buttonCallCourier));
        // The call asks for the permission, and dials the courier once it is granted.
        tap(row(thanks, "Пиццерия «Тесто»").findViewById(R.id.buttonCallCourier));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(thanks).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(thanks).grantPermissions(Manifest.permission.CALL_PHONE);
        // The shadow does not call back after a grant, so the test delivers the result itself with
        // the page's own request code.
        thanks.onRequestPermissionsResult(ThankYouPageActivity.PERMISSIONS_REQUEST_CALL,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected number is 7900 followed by the order id padded to seven digits; for id 42
        // that is tel:79000000042. Locale.US keeps the digits ASCII.
        assertEquals("tel:7900" + String.format(Locale.US, "%07d", orderId), call.getDataString());

        // The tracking screen, as the page's track button opens it, shows the courier on the map.
        OrderTrackingActivity_ tracking = Robolectric.buildActivity(OrderTrackingActivity_.class,
                OrderTrackingActivity_.intent(RuntimeEnvironment.getApplication()).orderId(orderId).get()).setup().get();
        // contentEquals compares the expected text with the view's CharSequence without a toString
        // call.
        waitFor("the courier", () -> "Курьер в пути".contentEquals(((TextView) tracking.findViewById(R.id.textViewOrderTrackingStatus)).getText()));
        assertEquals("Курьер на карте", ((TextView) tracking.findViewById(R.id.textViewOrderTrackingCourier)).getText().toString());
        assertTrue(tracking.findViewById(R.id.layoutOrderTrackingMap).isShown());

        // The third advance brings the "delivered?" question. The yes answer reaches the server as
        // delivered_answer 1.
        server.advanceOrder(orderId);
        nextPoll();
        waitFor("the delivered question", () -> find(thanks, "Заказ доставлен?") != null);
        tap(row(thanks, "Пиццерия «Тесто»").findViewById(R.id.buttonYes));
        waitFor("the answer", () -> Integer.valueOf(1).equals(server.order(orderId).get("delivered_answer")));
    }

    /** A logged-in customer's order of five colas from Testo, paid in cash; the page it opens. */
    private static ActivityController<ThankYouPageActivity_> orderColas() {
        OrderingActivity_ ordering = testoOrderForm();
        ((EditText) ordering.findViewById(R.id.editTextOrderingName)).setText("Нина");
        tap(ordering.findViewById(R.id.radioButtonOrderingCash));
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        waitFor("the order", ordering::isFinishing);
        // Returns the controller rather than the activity, so a caller can take the page through
        // its lifecycle later.
        return follow(ordering, ThankYouPageActivity_.class);
    }

    @Test
    public void aNotDeliveredAnswerGoesToTheServerAndACancelledOrderShowsAsCancelled() {
        loginAs("9004000007");
        chooseKazanAddress();
        server.setAdvanceOnPoll(false);
        ActivityController<ThankYouPageActivity_> first = orderColas();
        long firstId = server.lastOrderId();
        // Three advances before a single poll: the page goes straight from its first status to the
        // delivered question.
        server.advanceOrder(firstId);
        server.advanceOrder(firstId);
        server.advanceOrder(firstId);
        nextPoll();
        waitFor("the delivered question", () -> find(first.get(), "Заказ доставлен?") != null);
        // "No" shows a toast at once, and the server records delivered_answer 0.
        tap(row(first.get(), "Пиццерия «Тесто»").findViewById(R.id.buttonNo));
        assertEquals("Мы разберёмся, что случилось с заказом", ShadowToast.getTextOfLatestToast());
        waitFor("the answer", () -> Integer.valueOf(0).equals(server.order(firstId).get("delivered_answer")));
        // The first page is destroyed, so only the second page remains for the checks below.
        first.pause().stop().destroy();

        ThankYouPageActivity_ second = orderColas().get();
        long secondId = server.lastOrderId();
        // The order is cancelled on the server side. On the next poll its row shows the cancelled
        // status, and text finds no call button on that row.
        server.cancelOrder(secondId);
        nextPoll();
        waitFor("the cancelled order", () -> find(second, "Отменён") != null);
        assertEquals("Ваши заказы приняты", ((TextView) second.findViewById(R.id.textViewOrderStatusTitle)).getText().toString());
        assertEquals(null, text(row(second, "Отменён"), R.id.buttonCallCourier));
        assertEquals(true, server.order(secondId).get("cancelled"));
    }
}
