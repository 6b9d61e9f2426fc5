package ru.cynetro.android.zakazaka.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity_;
import ru.cynetro.android.zakazaka.ui.hello_screen.HelloScreenActivity_;
import ru.pelraro.libnotify.R;
import ru.pelraro.libnotify.api.NotificationFactory;
import ru.pelraro.libnotify.ui.activities.ImageAndTextActivity;
import ru.pelraro.notify.core.api.InternalFactory;

/**
 * The push library inside the app: token registration, pushed and rich notifications, the user
 * id and the events, each from the app's start (its application class initialises the library)
 * and the FCM service the host drives.
 */
public class PushLibraryTest extends AppTestBase {

    /** The push library's server id, which the FCM message's sender must be. */
    private static final String LIBRARY_SENDER = "zakazaka-push";

    @Test
    public void newTokenIsRegistered() {
        installDevice();
        // The FCM stand-in tells the app's messaging service of the token it issued.
        Intent newToken = startedService(FirebaseMessagingService.ACTION_NEW_TOKEN);
        String token = newToken.getStringExtra(FirebaseMessagingService.EXTRA_TOKEN);

        Robolectric.buildService(MyFirebaseMessagingService.class, newToken).create().startCommand(0, 1);

        waitFor("device.update", () -> token.equals(server.device(userInfo().getDeviceId()).get("push_token")));
        String instance = libraryStarted();
        pastFirstRunHold("PUT instance with the token", () -> server.instance(instance) != null);
        assertEquals(token, server.instance(instance).get("push_token"));
        assertEquals("ru.cynetro.android.zakazaka", server.instance(instance).get("application"));
    }

    @Test
    public void pushedNotificationIsShown() throws Exception {
        libraryStarted();
        service().onMessageReceived(libraryPush("p6-show", "\"notification\":{\"toast\":{\"title\":\"Скидка 30%\","
                + "\"content\":\"Пицца «Маргарита» за полцены до вечера\",\"landing\":\"open_main\"},\"landing\":{}}"));

        waitFor("the notification", () -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications()).getNotification("p6-show", 0);
        assertEquals("Скидка 30%", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Пицца «Маргарита» за полцены до вечера", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Its landing opens the app as the launcher does.
        shown.contentIntent.send();
        Intent[] opened = new Intent[1];
        waitFor("the app opened", () -> (opened[0] = nextStarted()) != null);
        assertEquals(HelloScreenActivity_.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void pushRules() {
        String instance = libraryStarted();
        MyFirebaseMessagingService service = service();

        // A direct push reaches the app as a broadcast and sends its status.
        service.onMessageReceived(libraryPush("p6-direct", "\"type\":\"direct\",\"direct\":{\"content\":\"обновить меню\"}"));
        waitFor("the direct push's status", () -> statuses(instance).contains("p6-direct:Delivered"));

        // Expired by its ttl (issue time two hours ago, one hour to live): dropped, status TtlExpired.
        service.onMessageReceived(libraryPush("p6-old", "\"push_status_required\":1,\"ttl\":3600000,\"issue_time\":"
                + (System.currentTimeMillis() - 7200000L) + ",\"notification\":{\"toast\":{\"title\":\"Вчерашняя акция\","
                + "\"content\":\"Уже закончилась\",\"landing\":\"open_main\"},\"landing\":{}}"));
        // The same push id again: dropped as a duplicate.
        service.onMessageReceived(libraryPush("p6-old", "\"push_status_required\":1,\"notification\":{\"toast\":"
                + "{\"title\":\"Вчерашняя акция\",\"content\":\"Уже закончилась\",\"landing\":\"open_main\"},\"landing\":{}}"));
        waitFor("the dropped pushes' statuses", () -> statuses(instance).contains("p6-old:TtlExpired")
                && statuses(instance).contains("p6-old:Duplicate"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // The library's payload from another sender is left to the app's own handling.
        Bundle other = new Bundle();
        other.putString("from", "zakazaka-app");
        other.putString("libnotify_message", "{\"metadata\":{\"push_id\":\"p6-other\"},\"type\":\"notification\","
                + "\"notification\":{\"toast\":{\"title\":\"Не наша\",\"content\":\"x\",\"landing\":\"open_main\"},\"landing\":{}}}");
        other.putString("title", "Заказака");
        other.putString("text", "Ваш заказ принят");
        service.onMessageReceived(new RemoteMessage(other));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ваш заказ принят", shadowOf(notifications()).getNotification(0).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(notifications()).getNotification("p6-other", 0));
        assertFalse(statuses(instance).toString().contains("p6-other"));
    }

    @Test
    public void richNotificationOpensItsScreen() throws Exception {
        String instance = libraryStarted();
        String callback = server.getBaseUrl() + "/callback?push=p6-rich&button=0";
        service().onMessageReceived(libraryPush("p6-rich", "\"notification\":{\"toast\":{\"title\":\"Новое меню\","
                + "\"content\":\"Загляните в «Волну»\",\"landing\":\"card\"},\"landing\":{\"card\":{\"type\":\"activity\","
                + "\"activity\":{\"template\":{\"title\":\"<b>Сет «Филадельфия»</b>\",\"content\":\"Только сегодня за 990 ₽\","
                + "\"colors\":{\"accent\":\"#FF5722\",\"text\":\"#212121\"}},\"buttons\":[{\"text\":\"Заказать\",\"landing\":\"dismiss\","
                + "\"actions\":[{\"type\":\"callback\",\"name\":\"" + callback + "\"},{\"type\":\"event\",\"name\":\"SetOrder\","
                + "\"value\":\"philadelphia\"}]}]}}}}"));
        waitFor("the notification", () -> shadowOf(notifications()).getNotification("p6-rich", 0) != null);

        shadowOf(notifications()).getNotification("p6-rich", 0).contentIntent.send();
        Intent[] landing = new Intent[1];
        waitFor("the rich screen", () -> (landing[0] = nextStarted()) != null);
        ActivityController<ImageAndTextActivity> screen = Robolectric.buildActivity(ImageAndTextActivity.class, landing[0]).setup();
        TextView title = screen.get().findViewById(R.id.titleTextView);
        waitFor("the template", () -> title.getText().length() > 0);
        assertEquals("Сет «Филадельфия»", title.getText().toString());
        assertEquals("Только сегодня за 990 ₽", ((TextView) screen.get().findViewById(R.id.richTextView)).getText().toString());
        Button order = screen.get().findViewById(R.id.button0);
        assertEquals(View.VISIBLE, order.getVisibility());
        assertEquals("Заказать", order.getText().toString());
        assertEquals(View.GONE, screen.get().findViewById(R.id.button1).getVisibility());

        order.performClick();

        assertTrue(screen.get().isFinishing());
        waitFor("the button's callback", () -> server.callbacks().contains("/callback?push=p6-rich&button=0"));
        runClock("the button's event uploaded", () -> uploaded(instance).contains("SetOrder=philadelphia"));
    }

    @Test
    public void richNotificationRules() throws Exception {
        String instance = libraryStarted();
        MyFirebaseMessagingService service = service();

        // Swiped away: the toast's dismiss actions run.
        service.onMessageReceived(libraryPush("p6-swiped", "\"notification\":{\"toast\":{\"title\":\"Десерт в подарок\","
                + "\"content\":\"К заказу от 1000 ₽\",\"landing\":\"open_main\",\"dismiss_actions\":[{\"type\":\"callback\","
                + "\"name\":\"" + server.getBaseUrl() + "/callback?push=p6-swiped\"}]},\"landing\":{}}"));
        waitFor("the notification", () -> shadowOf(notifications()).getNotification("p6-swiped", 0) != null);
        shadowOf(notifications()).getNotification("p6-swiped", 0).deleteIntent.send();
        waitFor("the dismiss callback", () -> server.callbacks().contains("/callback?push=p6-swiped"));

        // A template without its content can't be shown: the screen closes and the library records why.
        service.onMessageReceived(libraryPush("p6-broken", "\"notification\":{\"toast\":{\"title\":\"Новинка\","
                + "\"content\":\"Смотрите\",\"landing\":\"card\"},\"landing\":{\"card\":{\"type\":\"activity\","
                + "\"activity\":{\"template\":{\"title\":\"Новинка\"}}}}}"));
        waitFor("the notification", () -> shadowOf(notifications()).getNotification("p6-broken", 0) != null);
        shadowOf(notifications()).getNotification("p6-broken", 0).contentIntent.send();
        Intent[] landing = new Intent[1];
        waitFor("the rich screen", () -> (landing[0] = nextStarted()) != null);
        ActivityController<ImageAndTextActivity> screen = Robolectric.buildActivity(ImageAndTextActivity.class, landing[0]).setup();
        waitFor("the screen closed", () -> screen.get().isFinishing());
        runClock("the render failure uploaded", () -> uploaded(instance).contains("NotifyMessageErrorType=LandingRenderError"));
    }

    @Test
    public void loginSetsTheUserId() {
        loginAs("9006000001");
        String instance = libraryStarted();
        String user = String.valueOf(server.customerId("9006000001"));
        pastFirstRunHold("PUT instance with the user id", () -> server.instance(instance) != null
                && user.equals(server.instance(instance).get("last_user_id")));
        assertTrue(server.instance(instance).get("last_user_login_time") instanceof Number);
    }

    @Test
    public void eventsAreUploadedAndKept() {
        installDevice();
        String instance = libraryStarted();
        // The cart screen reports its own event to the library; a shown push adds the library's.
        Robolectric.buildActivity(CartActivity_.class, CartActivity_.intent(RuntimeEnvironment.getApplication()).get())
                .setup().pause().stop().destroy();
        service().onMessageReceived(libraryPush("p6-events", "\"notification\":{\"toast\":{\"title\":\"Бургер дня\","
                + "\"content\":\"Гриль ждёт\",\"landing\":\"open_main\"},\"landing\":{}}"));

        runClock("POST instance/events", () -> uploaded(instance).contains("Cart_CartClick")
                && uploaded(instance).contains("PushStatus=Delivered"));
        waitFor("the sent events moved to the permanent table", () -> count("tmp_events") == 0
                && count("perm_events WHERE key = 'Cart_CartClick'") == 1);
    }

    // ---- helpers ----

    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static String instanceId() {
        return NotificationFactory.get(RuntimeEnvironment.getApplication()).getInstanceId();
    }

    /**
     * The library starts in the background on the app's start (NotificationFactory.bootstrap) and
     * drops pushes until it has made this install's id: waits for that, as a push can only come
     * after it.
     */
    private static String libraryStarted() {
        waitFor("the push library's start", () -> InternalFactory.hasInstallation(RuntimeEnvironment.getApplication()));
        return instanceId();
    }

    /** An FCM message from the library's server carrying its push JSON (a notification unless the rest says "type"). */
    private static RemoteMessage libraryPush(String pushId, String rest) {
        Bundle data = new Bundle();
        data.putString("from", LIBRARY_SENDER);
        data.putString("libnotify_message", "{\"metadata\":{\"push_id\":\"" + pushId + "\"},"
                + (rest.startsWith("\"type\"") ? "" : "\"type\":\"notification\",") + rest + "}");
        return new RemoteMessage(data);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The next service the app started with this action. */
    private static Intent startedService(String action) {
        Intent[] found = new Intent[1];
        waitFor("a service start " + action, () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** "push_id:status" of each push status the server got for this instance. */
    private static List<String> statuses(String instance) {
        List<String> out = new ArrayList<>();
        for (Object body : server.pushStatuses(instance)) {
            Map<?, ?> status = (Map<?, ?>) body;
            out.add(((Map<?, ?>) status.get("metadata")).get("push_id") + ":" + status.get("status"));
        }
        return out;
    }

    /** "name=value" (or "name") of each event uploaded for this instance. */
    private static List<String> uploaded(String instance) {
        List<String> out = new ArrayList<>();
        for (Object body : server.pushEvents(instance)) {
            for (Object group : (List<?>) ((Map<?, ?>) body).get("groups")) {
                for (Object event : (List<?>) ((Map<?, ?>) group).get("events")) {
                    Map<?, ?> e = (Map<?, ?>) event;
                    out.add(e.get("value") == null ? String.valueOf(e.get("name")) : e.get("name") + "=" + e.get("value"));
                }
            }
        }
        return out;
    }

    /** Rows in the library's event store. */
    private static long count(String tableAndWhere) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("collected_events.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * Lets the library's own clock run (its delays go by Robolectric's clock: the first events
     * report comes 20 s after the first event) until the condition holds.
     */
    private static void runClock(String what, BooleanSupplier condition) {
        runFor(what, condition, 15000);
    }

    /**
     * The library holds its first instance request until 30 s of real time after its start and
     * then its clock's delay: this waits that out once, running the clock, until the condition holds.
     */
    private static void pastFirstRunHold(String what, BooleanSupplier condition) {
        runFor(what, condition, 45000);
    }

    private static void runFor(String what, BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
