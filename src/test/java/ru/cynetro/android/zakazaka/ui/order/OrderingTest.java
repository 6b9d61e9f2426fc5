/*
 * Robolectric tests that place orders from a cart against the fake server of CartTestBase.
 * Fixtures fill the cart through the real screens, from restaurant to category to cart, and each
 * later screen is reached with follow on the intent just started. Results travel back with
 * returnResult or receiveResult, and the tests then read the order the server recorded. The cases
 * are a guest's order with a picked time and a login on the way, and an order sent by a form
 * rebuilt during the login. The last case is a form that first names missing fields and then
 * returns RESULT_ERROR to the cart when the server refuses. The JVM's default time zone is set to
 * UTC+3 before each test and restored after it.
 */
package ru.cynetro.android.zakazaka.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity_;
import ru.cynetro.android.zakazaka.ui.cart.CartTestBase;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.CategoriesActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusListActivity_;
import ru.cynetro.android.zakazaka.ui.userdata.EnterCodeActivity_;
import ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_;

/** Placing an order from the cart. The device is in Kazan's time zone, as the restaurants. */
public class OrderingTest extends CartTestBase {

    private TimeZone hostZone;

    @Before
    public void kazanTime() {
        hostZone = TimeZone.getDefault();
        // Europe/Moscow is UTC+3, the same offset mangalCart uses; the SimpleDateFormat that
        // checks the delivery time formats in this default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
    }

    @After
    public void hostTime() {
        TimeZone.setDefault(hostZone);
    }

    /**
     * The cart of Mangal (open 10:00 to 22:00, closed until the next day whatever the hour now; minimum 1000,
     * delivery 200) with three pork shashlyks (1350), opened from the category page as its toolbar opens it.
     */
    static CartActivity_ mangalCart() {
        ZoneOffset kazan = ZoneOffset.ofHours(3);
        long midnight = LocalDate.now(kazan).plusDays(1).atStartOfDay().toInstant(kazan).toEpochMilli();
        // Pauses the restaurant for the minutes left until the next UTC+3 midnight, plus one
        // because the division truncates. At 21:30 that is 150 + 1 = 151 minutes, so the
        // restaurant is closed for the rest of the day whatever hour the test runs.
        server.pauseOrg(104, (int) ((midnight - System.currentTimeMillis()) / 60_000) + 1);
        // A closed restaurant opens after the "order for later?" question, as RestrauntActivity.show does.
        ActivityController<RestrauntActivity_> rest = Robolectric.buildActivity(RestrauntActivity_.class,
                RestrauntActivity_.intent(RuntimeEnvironment.getApplication()).orgId(104).title("Шашлычная «Мангал»")
                        .code("mangal").isWork(false).get()).setup();
        // The menu loads from the server after setup, so the category row is clicked only once it
        // exists.
        waitFor("Mangal's menu", () -> find(rest.get(), "Шашлык") != null);
        click(rest.get(), "Шашлык");
        CategoriesActivity_ shashlyk = follow(rest.get(), CategoriesActivity_.class).get();
        waitFor("the shashlyks", () -> find(shashlyk, "Шашлык из свинины") != null);
        // Each tap waits for the shown count before the next tap, so the three changes reach the
        // cart one after another; three dishes make 1350, which is 450 each.
        tap(row(shashlyk, "Шашлык из свинины").findViewById(R.id.buttonItemAddToCart));
        waitFor("one", () -> "1".equals(text(row(shashlyk, "Шашлык из свинины"), R.id.textViewItemCount)));
        tap(row(shashlyk, "Шашлык из свинины").findViewById(R.id.buttonItemInc));
        waitFor("two", () -> "2".equals(text(row(shashlyk, "Шашлык из свинины"), R.id.textViewItemCount)));
        tap(row(shashlyk, "Шашлык из свинины").findViewById(R.id.buttonItemInc));
        waitFor("three", () -> "3".equals(text(row(shashlyk, "Шашлык из свинины"), R.id.textViewItemCount)));
        shadowOf(shashlyk).clickMenuItem(R.id.action_cart);
        CartActivity_ cart = follow(shashlyk, CartActivity_.class).get();
        // Both the dish and the order button must be visible before the cart is handed back.
        waitFor("the cart", () -> find(cart, "Шашлык из свинины") != null && cart.findViewById(R.id.buttonCartMakeOrder).isShown());
        return cart;
    }

    @Test
    public void aGuestFillsTheFormPicksATimeLogsInAndTheOrderIsPlaced() {
        chooseKazanAddress();
        CartActivity_ cart = mangalCart();
        tap(cart.findViewById(R.id.buttonCartMakeOrder));
        OrderingActivity_ ordering = follow(cart, OrderingActivity_.class).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The address the start screens saved is filled in.
        assertEquals("улица Баумана", ((TextView) ordering.findViewById(R.id.editTextOrderingStreet)).getText().toString());
        assertEquals("10", ((TextView) ordering.findViewById(R.id.editTextCOrderingHouse)).getText().toString());
        // An address confirmed on the map (search, then map) reloads the cart; a failed reload is shown.
        tap(ordering.findViewById(R.id.editTextOrderingStreet));
        // The intent the tap started is answered with the address already saved in the user info,
        // and the next started intent is answered with OK.
        Intent search = shadowOf(ordering).getNextStartedActivity();
        shadowOf(ordering).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("address", userInfo().getUserAddress()));
        // failNext makes the next cart.detail call fail, and here that call is the reload started
        // by the second result. The error text then appears, and the dialog is no longer showing.
        server.failNext("cart.detail");
        shadowOf(ordering).receiveResult(shadowOf(ordering).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor("the failed reload", () -> find(ordering, "Нет связи с сервером. Проверьте подключение к интернету") != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ordering.findViewById(R.id.editTextOrderingName)).setText("Пётр");
        ((EditText) ordering.findViewById(R.id.editTextOrderingPhoneNumber)).setText("900 400-00-02");
        ((EditText) ordering.findViewById(R.id.editTextOrderingHouseroom)).setText("15");
        ((EditText) ordering.findViewById(R.id.editTextOrderingComment)).setText("Домофон не работает");
        // Cash is stored as payment_type 0 in the order checked below.
        tap(ordering.findViewById(R.id.radioButtonOrderingCash));

        // Mangal is closed now: the time is picked on its own screen, from the first time it offers, two hours
        // after the next opening.
        TextView setTime = ordering.findViewById(R.id.buttonOrderingSetPreoredTime);
        assertEquals("Указать время", setTime.getText().toString());
        tap(setTime);
        SetPreorderTimeActivity_ picker = follow(ordering, SetPreorderTimeActivity_.class).get();
        assertEquals("12:00 - 22:00",
                ((TextView) picker.findViewById(R.id.textViewOrderingAvailableDelivaryTime)).getText().toString());
        // The picker offers 12:00 to 22:00; the select button takes the first offered time, and
        // returnResult hands it to the form.
        tap(picker.findViewById(R.id.buttonOrderingPreorderSelectDate));
        returnResult(picker, ordering);

        // A guest logs in with the number from the form; the order goes out right after.
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        EnterPhoneNumberActivity_ phone = follow(ordering, EnterPhoneNumberActivity_.class).get();
        tap(phone.findViewById(R.id.buttonLoginEnterNumberSentSMS));
        // The SMS request is answered asynchronously, so the code screen is followed only after
        // its intent is queued.
        waitFor("the code screen", () -> shadowOf(phone).peekNextStartedActivity() != null);
        EnterCodeActivity_ code = follow(phone, EnterCodeActivity_.class).get();
        EditText codeText = code.findViewById(R.id.editTextLoginEnterCodeCode);
        // The code is typed one digit at a time, as a keyboard appends it; the login runs on its
        // own once the code is complete, and the code screen then finishes.
        for (char digit : server.lastSmsCode("9004000002").toCharArray()) {
            codeText.append(String.valueOf(digit));
        }
        waitFor("the login", () -> code.isFinishing());
        // Results go back one screen at a time, from code to phone to form; the order goes out
        // only when the form gets its result, and the form then finishes.
        returnResult(code, phone);
        returnResult(phone, ordering);
        waitFor("the order", () -> ordering.isFinishing());

        Map<String, Object> order = server.order(server.lastOrderId());
        assertEquals(104L, order.get("org_id"));
        // The number typed with spaces and dashes is stored as eleven digits with a leading 7.
        assertEquals("79004000002", order.get("customer_phone"));
        assertEquals("Пётр", order.get("name"));
        assertEquals("улица Баумана", order.get("street"));
        assertEquals("10", order.get("house"));
        assertEquals("15", order.get("flat"));
        assertEquals("Домофон не работает", order.get("comment"));
        assertEquals(0, order.get("payment_type"));
        // order_price holds only the three dishes, 3 × 450.
        assertEquals(1350, order.get("order_price"));
        assertTrue((Long) order.get("delivery_date") > System.currentTimeMillis());
        // The picked 12:00 is formatted in the UTC+3 default zone set before the test; it lies in
        // the future because the restaurant reopens tomorrow.
        assertEquals("12:00", new SimpleDateFormat("HH:mm").format(new Date((Long) order.get("delivery_date"))));
        // The server cart is empty once the order is placed.
        assertTrue(serverItems().isEmpty());
        assertEquals(ThankYouPageActivity_.class.getName(), shadowOf(ordering).getNextStartedActivity().getComponent().getClassName());
    }

    /** A form rebuilt while the guest logs in (the phone turned) still sends the order when the login comes back. */
    @Test
    public void aFormRebuiltDuringTheLoginSendsTheOrder() {
        chooseKazanAddress();
        OrderingActivity_ ordering = testoOrderForm();
        ((EditText) ordering.findViewById(R.id.editTextOrderingName)).setText("Инна");
        ((EditText) ordering.findViewById(R.id.editTextOrderingPhoneNumber)).setText("900 400-01-07");
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        EnterPhoneNumberActivity_ phone = follow(ordering, EnterPhoneNumberActivity_.class).get();
        tap(phone.findViewById(R.id.buttonLoginEnterNumberSentSMS));
        EnterCodeActivity_ code = follow(phone, EnterCodeActivity_.class).get();
        ((EditText) code.findViewById(R.id.editTextLoginEnterCodeCode)).append(server.lastSmsCode("9004000107"));
        waitFor("the login", code::isFinishing);
        returnResult(code, phone);

        // The result reaches the new form after its start and before its first layout, as on a device.
        ActivityController<OrderingActivity_> rebuilt = Robolectric.buildActivity(OrderingActivity_.class, ordering.getIntent())
                .create(new Bundle()).start();
        // The new activity is created from an empty saved-state Bundle and started. The phone
        // screen's recorded result code and data reach it before resume(), and it sends the order
        // after resuming.
        shadowOf(rebuilt.get()).receiveResult(phone.getIntent(), shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        rebuilt.resume();
        waitFor("the order", rebuilt.get()::isFinishing);
        // The order carries the name typed into the first form and the number it gave at login.
        assertEquals("Инна", server.order(server.lastOrderId()).get("name"));
        assertEquals("79004000107", server.order(server.lastOrderId()).get("customer_phone"));
    }

    @Test
    public void theFormsChecksAndTheServersRefusalGoBackToTheFormOrTheCart() {
        loginAs("9004000005");
        server.addBonus("9004000005", 150);
        chooseKazanAddress();
        // A morse for 100 points goes into the empty cart first, after the minimum-sum prompt.
        ActivityController<RestrauntActivity_> rest = openTesto();
        click(rest.get(), "Блюда за баллы");
        BonusListActivity_ bonusList = follow(rest.get(), BonusListActivity_.class).get();
        waitFor("the bonus items", () -> find(bonusList, "Морс за баллы") != null);
        tap(row(bonusList, "Морс за баллы").findViewById(R.id.buttonItemAddToCart));
        answerDialog(DialogAction.POSITIVE);
        // Waits until the server cart records the points item, so the cart opened next already
        // holds it.
        waitFor("the morse for points", () -> Long.valueOf(10190L).equals(server.cart(userInfo().getDeviceId()).get("score_item")));
        ActivityController<CartActivity_> cart = testoCart();
        OrderingActivity_ ordering = orderForm(cart.get());
        // The cart is stopped behind the form and restarted later to take the form's result.
        cart.pause().stop();

        // The form names the first missing field and sends nothing.
        long lastOrder = server.lastOrderId();
        // With the name empty, only the name message appears; the house is then cleared, so the
        // next send names that field.
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        assertNotNull(find(ordering, "Укажите имя"));
        ((EditText) ordering.findViewById(R.id.editTextOrderingName)).setText("Вера");
        ((EditText) ordering.findViewById(R.id.editTextCOrderingHouse)).setText("");
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        assertNotNull(find(ordering, "Укажите номер дома"));
        ((EditText) ordering.findViewById(R.id.editTextCOrderingHouse)).setText("12");
        // Neither attempt sent an order.
        assertEquals(lastOrder, server.lastOrderId());

        // Meanwhile 100 of the 150 points went elsewhere: the server refuses, and the cart says why.
        server.addBonus("9004000005", -100);
        tap(ordering.findViewById(R.id.buttomOrderingMakeOrder));
        waitFor("the refusal", ordering::isFinishing);
        // The form finishes with RESULT_ERROR, which the cart receives after it resumes.
        assertEquals(OrderingActivity.RESULT_ERROR, shadowOf(ordering).getResultCode());
        returnResult(ordering, cart.get());
        cart.start().resume();
        // The cart names the shortfall of 100 - 50 = 50 points and hides its order button.
        assertEquals("Ещё 50 бонусных баллов нужно для заказа",
                ((TextView) cart.get().findViewById(R.id.textViewCartCantOrder)).getText().toString());
        assertFalse(cart.get().findViewById(R.id.buttonCartMakeOrder).isShown());
        // The cart's items stay on the server, five of item 10107, and no order was recorded.
        assertEquals(5, (int) serverItems().get(10107L));
        assertEquals(lastOrder, server.lastOrderId());
    }
}
