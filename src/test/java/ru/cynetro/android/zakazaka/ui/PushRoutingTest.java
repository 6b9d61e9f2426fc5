/*
 * Drives the app's push handling and deep links end to end under Robolectric. Each test hands a
 * RemoteMessage built by message() to a freshly created MyFirebaseMessagingService, or a VIEW
 * intent built by view() to MainActivity_, and then follows the screens started in turn through
 * nextStarted(). tap() joins the two halves of a push: it sends the push, checks the posted
 * notification, fires its content intent and builds the MainActivity_ that intent starts.
 * assertScreen() then checks the fragment and title that screen shows and tears it down. Tests
 * that need a fresh start drain earlier started intents first, since nextStarted() hands them out
 * one at a time until it returns null.
 */
package ru.cynetro.android.zakazaka.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.fcm.MyFirebaseMessagingService;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity_;
import ru.cynetro.android.zakazaka.ui.comments.UserCommentsFragment;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity_;
import ru.cynetro.android.zakazaka.ui.histrory.OrderHistoryFragment;
import ru.cynetro.android.zakazaka.ui.promo.PromoListActivity_;
import ru.cynetro.android.zakazaka.ui.promo.PromoListFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListFragment;
import ru.cynetro.android.zakazaka.ui.scorefood.ScoreFragment;
import ru.cynetro.android.zakazaka.ui.support.SupportFragment;

/**
 * The app's own pushes (MyFirebaseMessagingService) and the deep-link intents, routed by
 * MainActivity. (The search intent is SearchTest's voice search.)
 */
public class PushRoutingTest extends AppTestBase {

    /** The sender of the app's own pushes (anything but the push library's server id). */
    private static final String APP_SENDER = "zakazaka-app";

    /**
     * Sends one push of each type through the same service and checks the screen each tap opens,
     * then that the server counted one from_push event per tap.
     */
    @Test
    public void pushOfEachTypeOpensItsScreen() throws Exception {
        installDevice();
        // This drains what the install started, so each later nextStarted() returns an intent
        // started by a tap and not one left over from the start screen.
        while (nextStarted() != null) {
            // what the start screen opened
        }
        // create() runs the service's onCreate before any message arrives, as the system would;
        // this one instance takes every push in the test.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // Each tap builds a fresh MainActivity_ and assertScreen destroys it, so the pushes never
        // share a screen.
        assertScreen(tap(service, "chat", null, "Оператор ответил"), SupportFragment.class, "Поддержка");
        assertScreen(tap(service, "annulate", null, "Заказ отменён"), OrderHistoryFragment.class, "История заказов");
        assertScreen(tap(service, "comment", null, "Оцените заказ"), UserCommentsFragment.class, "Мои отзывы");
        assertScreen(tap(service, "scope", null, "Начислены баллы"), ScoreFragment.class, "Еда за баллы");

        // The cart push starts CartActivity_ rather than showing a fragment, so the controller is
        // kept to test recreation before it is torn down.
        ActivityController<MainActivity_> cartPush = tap(service, "cart", null, "В корзине остались блюда");
        assertEquals(CartActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // A recreated screen (turned, say) keeps its place and opens no second cart.
        cartPush.recreate();
        // Idling runs whatever the recreated activity posted, so a second cart start would already
        // be queued for nextStarted() if one happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        cartPush.pause().stop().destroy();

        // The restaurant list goes under the restaurant's screen, with its promos on top.
        assertScreen(tap(service, "action", "101", "Акция в «Тесто»"), RestrauntsListFragment.class, "Рестораны");
        // nextStarted() yields the promo list first and the restaurant screen second; both carry
        // orgId 101 as a long, while the push carried it as the string "101" in org_id.
        Intent promos = nextStarted();
        Intent restaurant = nextStarted();
        assertEquals(PromoListActivity_.class.getName(), promos.getComponent().getClassName());
        assertEquals(101L, promos.getLongExtra("orgId", 0));
        assertEquals(RestrauntActivity_.class.getName(), restaurant.getComponent().getClassName());
        assertEquals(101L, restaurant.getLongExtra("orgId", 0));

        // A type the routing does not know finishes MainActivity_ at once and falls back to the
        // start screen.
        ActivityController<MainActivity_> unknown = tap(service, "new_year", null, "С Новым годом!");
        assertTrue(unknown.get().isFinishing());
        assertEquals(NewStartScreenActivity_.class.getName(), nextStarted().getComponent().getClassName());

        // There were seven taps above (chat, annulate, comment, scope, cart, action and new_year),
        // so the device's event list on the test server must hold from_push exactly seven times;
        // waitFor polls until the count matches.
        waitFor("a from_push event per tap", () -> Collections.frequency(
                (List<?>) server.device(userInfo().getDeviceId()).get("events"), "from_push") == 7);
    }

    /**
     * Covers three edge cases of the service: an empty push, a push replaced by a later one before
     * the tap, and a Facebook card payload.
     */
    @Test
    public void pushRules() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A push with neither title nor text shows nothing.
        service.onMessageReceived(message("cart", null, null));
        // message() adds title and text only for non-null text, so this message has a type but
        // nothing to show.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Two pushes before a tap: the notification shows the later one and opens its screen.
        service.onMessageReceived(message("cart", null, "В корзине остались блюда"));
        // tap() reads notification id 0 and asserts its text is the scope push's, so the later
        // push replaced the cart push's notification instead of adding a second one.
        assertScreen(tap(service, "scope", null, "Начислены баллы"), ScoreFragment.class, "Еда за баллы");

        // A Facebook card is shown as its own notification, which opens the main screen.
        Bundle card = new Bundle();
        // The card also carries the app's sender, but it has no type, title or text, only the
        // fb_push_card JSON.
        card.putString("from", APP_SENDER);
        card.putString("fb_push_card", "{\"campaign\":\"spring\"}");
        service.onMessageReceived(new RemoteMessage(card));
        // The card's notification is found by the fixed tag plus the hash of the card's JSON
        // string as its id, so a different payload would sit under a different id.
        Notification cardNotification = shadowOf(notifications()).getNotification("fb_notification_tag",
                "{\"campaign\":\"spring\"}".hashCode());
        // Firing the content intent is the tap on the notification; idling afterwards lets the
        // activity it starts be recorded.
        cardNotification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Checks that a chat push reloads the chat of a SupportFragment already on screen, with the
     * periodic poll kept out of the way.
     */
    @Test
    public void chatPushReloadsOpenSupportChat() throws Exception {
        installDevice();
        // The interval is a static shared by every test in the process, so it is saved here and
        // restored in finally even when an assertion fails.
        int period = SupportFragment.UPDATE_TIME_INTERFAL_MS;
        // Only the chat push may reload the history here: the unread-counter poll runs once, at the start.
        SupportFragment.UPDATE_TIME_INTERFAL_MS = 3600000;
        try {
            // openMenuId opens MainActivity_ straight on the support drawer item, so the container
            // holds SupportFragment.
            ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class,
                    MainActivity_.intent(RuntimeEnvironment.getApplication()).openMenuId(R.id.drawer_support).get()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment support = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(support instanceof SupportFragment);
            // The fragment's root is a ViewFlipper; reaching ParentProgressFragment.VIEW_DATA
            // means the history has loaded, and the next assertion shows it loaded empty.
            waitFor("the chat history", () -> ((ViewFlipper) support.getView()).getDisplayedChild() == ParentProgressFragment.VIEW_DATA);
            RecyclerView chat = main.get().findViewById(R.id.recyclerView);
            assertEquals(0, chat.getAdapter().getItemCount());

            // The operator's message is put on the server before the push, so the reload the push
            // triggers can fetch it.
            server.operatorMessage(userInfo().getDeviceId(), "Ваш курьер уже в пути");
            MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            service.onMessageReceived(message("chat", null, "Новое сообщение в чате"));

            // Polled because the reload finishes later; the count must go from 0 to exactly 1.
            waitFor("the operator's message", () -> chat.getAdapter().getItemCount() == 1);
            assertTrue(texts(main.get(), R.id.textViewChatSupportMessage).get(0).endsWith("Ваш курьер уже в пути"));
        } finally {
            SupportFragment.UPDATE_TIME_INTERFAL_MS = period;
        }
    }

    /**
     * Checks three deep links: a cached restaurant link, an uncached one resolved by its code, and
     * a promos link.
     */
    @Test
    public void linksOpenRestaurantOrPromos() {
        chooseKazanAddress();
        // Opening a restaurant indexes its link in the cache.
        Robolectric.buildActivity(RestrauntActivity_.class, RestrauntActivity_.intent(RuntimeEnvironment.getApplication())
                .orgId(101L).title("Пиццерия «Тесто»").code("testo").isWork(true).get()).setup().pause().stop().destroy();
        // Drained so the next started intent is the one the deep link opens.
        while (nextStarted() != null) {
            // what the restaurant screen opened
        }

        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class,
                view("https://food-delivery.example/restaurants/menu/testo")).setup();
        Intent restaurant = nextStarted();
        assertEquals(RestrauntActivity_.class.getName(), restaurant.getComponent().getClassName());
        assertEquals(101L, restaurant.getLongExtra("orgId", 0));
        // Building the screen from the routed intent alone shows that the intent carries what the
        // screen needs: the title is set at once and the menu arrives later.
        ActivityController<RestrauntActivity_> screen = Robolectric.buildActivity(RestrauntActivity_.class, restaurant).setup();
        assertEquals("Пиццерия «Тесто»", screen.get().getTitle().toString());
        waitFor("the restaurant from the server", () -> texts(screen.get(), 0).contains("Пицца"));
        screen.pause().stop().destroy();
        main.pause().stop().destroy();

        // A restaurant that isn't cached goes through the link resolver and is looked up by its code.
        ActivityController<MainActivity_> uncached = Robolectric.buildActivity(MainActivity_.class,
                view("https://food-delivery.example/restaurants/comments/volna")).setup();
        // A one-element array holds the match because the lambda can capture only effectively
        // final locals; each poll consumes one started intent, so anything started before the
        // restaurant screen is skipped.
        Intent[] byCode = new Intent[1];
        waitFor("the restaurant opened by its code", () -> (byCode[0] = nextStarted()) != null
                && RestrauntActivity_.class.getName().equals(byCode[0].getComponent().getClassName()));
        assertEquals("volna", byCode[0].getStringExtra("extraCode"));
        // The link's comments path arrives as openedPage 1, and its last segment as extraCode.
        assertEquals(1, byCode[0].getIntExtra("openedPage", -1));
        ActivityController<RestrauntActivity_> found = Robolectric.buildActivity(RestrauntActivity_.class, byCode[0]).setup();
        Toolbar toolbar = found.get().findViewById(R.id.toolbar);
        // Polled because the intent holds only the code, and the restaurant's name appears once
        // the lookup by that code returns.
        waitFor("the restaurant found by its code", () -> "Суши «Волна»".equals(String.valueOf(toolbar.getTitle())));
        found.pause().stop().destroy();
        uncached.pause().stop().destroy();

        // The promos link stays inside MainActivity_ and shows PromoListFragment in its container.
        ActivityController<MainActivity_> promos = Robolectric.buildActivity(MainActivity_.class,
                view("https://food.example/promos")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(promos.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof PromoListFragment);
        assertEquals("Акции", promos.get().getTitle().toString());
    }

    /**
     * An explicit VIEW intent aimed at MainActivity_, so Robolectric builds that activity with the
     * link as its data.
     */
    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity_.class.getName());
    }

    /**
     * Builds the payload the service reads: from marks the push as the app's own, type picks the
     * screen, org_id is added only when given, and title and text only for non-null text, so
     * message(type, null, null) shows nothing.
     */
    private static RemoteMessage message(String type, String orgId, String text) {
        Bundle data = new Bundle();
        data.putString("from", APP_SENDER);
        data.putString("type", type);
        if (orgId != null) {
            data.putString("org_id", orgId);
        }
        if (text != null) {
            data.putString("title", "Заказака");
            data.putString("text", text);
        }
        return new RemoteMessage(data);
    }

    /** Sends the app's own push, checks the notification it posts, taps it and builds the main screen it opens. */
    private static ActivityController<MainActivity_> tap(MyFirebaseMessagingService service, String type, String orgId,
                                                        String text) throws Exception {
        service.onMessageReceived(message(type, orgId, text));
        // Each push in these tests posts under id 0, a later one replacing an earlier one, so this
        // reads the latest.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The content intent starts the MainActivity_ that does the routing, and building it from
        // that intent runs the same path a tap would.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Checks the container's fragment type and the title, then destroys the screen so the next tap
     * starts clean.
     */
    private static void assertScreen(ActivityController<MainActivity_> main, Class<? extends Fragment> fragment, String title) {
        assertTrue(fragment.isInstance(main.get().getSupportFragmentManager().findFragmentById(R.id.container)));
        assertEquals(title, main.get().getTitle().toString());
        main.pause().stop().destroy();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
