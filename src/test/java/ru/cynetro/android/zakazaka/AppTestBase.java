package ru.cynetro.android.zakazaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.UserInfo;
import ru.cynetro.android.zakazaka.io.UserInfo_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartOrderParams;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderResponse;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity_;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;
import ru.cynetro.android.zakazaka.ui.hello_screen.HelloScreenActivity_;
import ru.cynetro.android.zakazaka.ui.userdata.EnterCodeActivity_;
import ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_;
import standin.StandInServer;

/**
 * Base of the app's tests: one stand-in server per test run, the app pointed at it through the
 * zakazaka.server setting, and the process-wide singletons dropped after each test, since the
 * host (Robolectric) creates a new Application for every test in the same process. It also holds
 * the steps and view helpers that tests of several screens share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StandInServer server = StandInServer.start(0);

    /** Runs before the host creates the first test's Application, whose NetworkService reads the setting. */
    @BeforeClass
    public static void pointAppAtServer() {
        System.setProperty("zakazaka.server", server.getBaseUrl());
    }

    /** Runs the main looper (and lets the app's network threads answer) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, as Robolectric recorded it. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The app's stored customer data (device id, login, address...). */
    protected static UserInfo userInfo() {
        return UserInfo_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /**
     * Registers this install as the app does on its first screen with a fragment: the start
     * screen's fragment sends device.install and keeps the id the server issues.
     */
    protected static void installDevice() {
        if (!userInfo().getDeviceId().isEmpty()) {
            return;
        }
        ActivityController<NewStartScreenActivity_> start = Robolectric.buildActivity(NewStartScreenActivity_.class,
                NewStartScreenActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup();
        waitFor("device.install", () -> !userInfo().getDeviceId().isEmpty());
        start.pause().stop().destroy();
    }

    /**
     * Logs in through the app's own login screens: the phone number (10 digits, e.g. "9001112233")
     * on EnterPhoneNumberActivity, then the code the stand-in server "sent by SMS" on EnterCodeActivity.
     */
    protected static void loginAs(String phone) {
        installDevice();
        ActivityController<EnterPhoneNumberActivity_> phoneScreen = Robolectric.buildActivity(
                EnterPhoneNumberActivity_.class, EnterPhoneNumberActivity_.intent(RuntimeEnvironment.getApplication())
                        .phoneNumber("").get()).setup();
        EditText number = phoneScreen.get().findViewById(R.id.editTextLoginEnterNumberPhoneNumber);
        number.setText(phone.substring(0, 3) + " " + phone.substring(3, 6) + "-" + phone.substring(6, 8) + "-" + phone.substring(8));
        phoneScreen.get().findViewById(R.id.buttonLoginEnterNumberSentSMS).performClick();
        Intent[] codeIntent = new Intent[1];
        waitFor("the code screen", () -> (codeIntent[0] = shadowOf(phoneScreen.get()).getNextStartedActivity()) != null);
        ActivityController<EnterCodeActivity_> codeScreen = Robolectric.buildActivity(EnterCodeActivity_.class, codeIntent[0]).setup();
        EditText code = codeScreen.get().findViewById(R.id.editTextLoginEnterCodeCode);
        String sms = server.lastSmsCode(phone);
        for (char digit : sms.toCharArray()) {
            code.append(String.valueOf(digit));
        }
        waitFor("profile.login", () -> userInfo().isLogin());
        codeScreen.pause().stop().destroy();
        phoneScreen.pause().stop().destroy();
    }

    /**
     * What the first screens leave: the agreement read (AgreementActivity), the device installed
     * (the start screen's fragment) and the chosen address in Kazan (улица Баумана, where every
     * restaurant of the seed delivers) with its point, saved through the same UserInfo methods
     * NewStartScreenFragment and GeolocationMapFragment call.
     */
    protected static void chooseKazanAddress() {
        userInfo().saveReadAgreement(true);
        installDevice();
        userInfo().saveCoord("55.7887,49.1149");
        Address address = new Address();
        address.setDomain("kazan");
        address.setCity("Казань");
        address.setStreet("улица Баумана");
        address.setHouse("10");
        address.setHousing("");
        address.setStructure("");
        address.setHouseroom("");
        userInfo().saveUserAddress(address);
    }

    /** The app's launch as the home screen does it: its LAUNCHER activity, set up and resumed. */
    protected static ActivityController<HelloScreenActivity_> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HelloScreenActivity_.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(HelloScreenActivity_.class, launcher).setup();
    }

    /**
     * Lets the given time pass frame by frame (16 ms), as the launcher's intro plays (with
     * ShadowChoreographer paused, so that frames run only as the clock passes them).
     */
    protected static void play(int ms) {
        for (int elapsed = 0; elapsed < ms; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Every screen the app started since the last call, by class name. */
    protected static Map<String, Intent> started() {
        Map<String, Intent> screens = new HashMap<>();
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            screens.put(i.getComponent().getClassName(), i);
        }
        return screens;
    }

    /** The main screen as MainActivity.show(activity) starts it (no extras), set up and resumed. */
    protected static ActivityController<MainActivity_> openMainScreen() {
        Intent intent = MainActivity_.intent(RuntimeEnvironment.getApplication()).get();
        return Robolectric.buildActivity(MainActivity_.class, intent).setup();
    }

    /** Builds and shows the activity the given one started last (as recorded by Robolectric), once it has started one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The same, for a screen of the given type: fails if the activity started another one. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        ActivityController<T> next = follow(from);
        assertEquals("the screen started from " + from.getClass().getSimpleName(), type, next.get().getClass());
        return next;
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    protected static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The MaterialDialog shown last, once it is showing. */
    protected static MaterialDialog shownDialog() {
        MaterialDialog[] dialog = new MaterialDialog[1];
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && (dialog[0] = (MaterialDialog) ShadowDialog.getLatestDialog()).isShowing());
        return dialog[0];
    }

    /** The title of the cart item in an activity's toolbar, e.g. "Корзина (2)". */
    protected static String cartTitle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_cart).getTitle().toString();
    }

    /** Measures and lays out a window's views now (the test host draws no frames by itself). */
    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The text of a view of the activity, laid out first (lists fill their rows on layout); null if absent. */
    protected static String text(Activity activity, int id) {
        layout(activity.getWindow().getDecorView());
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * The texts of the shown views with this id (all of them with 0) in the activity's window, in
     * layout order (laid out first).
     */
    protected static List<String> texts(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    /** All texts shown under a view, in layout order. */
    protected static List<String> allTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, 0, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** Collects what is posted on a bus. */
    public static class Catcher {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseResponse event) {
            events.add(event);
        }

        @SuppressWarnings("unchecked")
        public <T> T last(Class<T> type) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (type.isInstance(events.get(i))) {
                    return (T) events.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Places an order of one dish (amount units of it) for the logged-in customer, as
     * OrderingActivity does: the dish goes into the cart (cart.item.add) and the cart is ordered
     * (cart.order) to the saved address, cash on delivery. Returns the order's id.
     */
    protected static long placeOrder(long orgId, long itemId, int amount, String name) {
        NetworkService_ network = NetworkService_.getInstance_(RuntimeEnvironment.getApplication());
        ZakaItem item = new ZakaItem();
        item.setId(itemId);
        item.setOrgID(orgId);
        EventBus cartBus = new EventBus();
        Catcher added = new Catcher();
        cartBus.register(added);
        for (int i = 1; i <= amount; i++) {
            network.addItemToCart(item, cartBus);
            int n = i;
            waitFor("cart.item.add " + n, () -> added.events.size() == n);
        }

        Catcher ordered = new Catcher();
        MyApplication.BUS.register(ordered);
        try {
            CartOrderParams params = new CartOrderParams(userInfo(), orgId);
            params.setName(name);
            network.cartOrder(params);
            waitFor("cart.order", () -> ordered.last(OrderResponse.class) != null);
        } finally {
            MyApplication.BUS.unregister(ordered);
        }
        OrderResponse response = ordered.last(OrderResponse.class);
        assertNotNull(response);
        assertTrue("order placed: " + response.getDescription(), response.getStatus() == 0 && response.getId() > 0);
        return response.getId();
    }

    @After
    public void dropSingletons() throws Exception {
        // The requests still on their way answer within this test: their callbacks, left to the
        // main looper, would run in the next test's setup, before it has an application.
        Object network = getStatic(NetworkService_.class, "instance_");
        if (network != null) {
            Field client = ru.cynetro.android.zakazaka.io.NetworkService.class.getDeclaredField("okHttpClient");
            client.setAccessible(true);
            okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) client.get(network)).dispatcher();
            // Quiet at two looks in a row (20 ms apart), as a call posts its callback just after it ends.
            int[] quietLooks = {0};
            waitFor("the app's last requests", () -> {
                boolean quiet = requests.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
                quietLooks[0] = quiet ? quietLooks[0] + 1 : 0;
                return quietLooks[0] == 2;
            });
        }
        MyApplication.BUS = new EventBus();
        for (String name : new String[]{"ru.cynetro.android.zakazaka.io.NetworkService_",
                "ru.cynetro.android.zakazaka.io.Cache_", "ru.cynetro.android.zakazaka.io.UserInfo_",
                "ru.cynetro.android.zakazaka.model.CartSingletone_"}) {
            setStatic(Class.forName(name), "instance_", null);
        }
        setStatic(ru.cynetro.android.zakazaka.utils.DeviceUuidFactory.class, "uuid", null);
        setStatic(ru.pelraro.libnotify.api.NotificationFactory.class, "component", null);
        ((java.util.concurrent.atomic.AtomicBoolean) getStatic(ru.pelraro.libnotify.api.NotificationFactory.class,
                "initialized")).set(false);
        Class<?> internal = ru.pelraro.notify.core.api.InternalFactory.class;
        ((List<?>) getStatic(internal, "initializerList")).clear();
        for (String field : new String[]{"appModule", "apiComponent", "libverifyServerId", "libnotifyServerId"}) {
            setStatic(internal, field, null);
        }
        setStatic(internal, "initialized", false);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
