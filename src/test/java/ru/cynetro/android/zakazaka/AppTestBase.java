package ru.cynetro.android.zakazaka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.io.UserInfo;
import ru.cynetro.android.zakazaka.io.UserInfo_;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity_;
import ru.cynetro.android.zakazaka.ui.userdata.EnterCodeActivity_;
import ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_;
import standin.StandInServer;

/**
 * Base of the app's tests: one stand-in server per test run, the app pointed at it through the
 * zakazaka.server setting, and the process-wide singletons dropped after each test, since the
 * host (Robolectric) creates a new Application for every test in the same process.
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
     * Registers this install as the app does on its first screen with a fragment (J29): the start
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

    @After
    public void dropSingletons() throws Exception {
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
