package ru.cynetro.android.zakazaka.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.agreement.AgreementActivity_;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity_;
import ru.cynetro.android.zakazaka.ui.hello_screen.HelloScreenActivity;
import ru.cynetro.android.zakazaka.ui.hello_screen.HelloScreenActivity_;
import ru.cynetro.android.zakazaka.utils.DeviceUuidFactory;

/** J29: the first screen with a fragment registers the install; later ones send the push token. */
public class DeviceRegistrationTest extends AppTestBase {

    /**
     * Starts the app from its launcher and returns what the greeting's timer opened (the start
     * screen or the agreement). While the intro plays, frames run only as the clock passes them
     * (16 ms at a time), so its 1 ms ticks don't run it to its end inside setup().
     */
    private static Intent launchAndWait(Class<?> expected) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(HelloScreenActivity_.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        for (int elapsed = 0; elapsed < HelloScreenActivity.LONG_ALL_ANIMATION + 100; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent opened = nextStarted();
        if (opened.getComponent().getClassName().endsWith("BannerActivity_")) {
            opened = nextStarted(); // the start screen, started before the banner
        }
        assertEquals(expected.getName(), opened.getComponent().getClassName());
        return opened;
    }

    @Test
    public void theStartScreenInstallsTheDeviceThenSendsThePushToken() {
        Intent agreement = launchAndWait(AgreementActivity_.class);
        Robolectric.buildActivity(AgreementActivity_.class, agreement).setup().get()
                .findViewById(R.id.buttonAgreementAccept).performClick();
        nextStarted(); // the banner, started after the start screen
        Intent start = nextStarted();
        assertEquals(NewStartScreenActivity_.class.getName(), start.getComponent().getClassName());
        assertEquals("", userInfo().getDeviceId());

        Robolectric.buildActivity(NewStartScreenActivity_.class, start).setup();
        waitFor("device.install", () -> !userInfo().getDeviceId().isEmpty());
        String id = userInfo().getDeviceId();
        Map<String, Object> device = server.device(id);
        assertNotNull(device);
        assertEquals(new DeviceUuidFactory().getDeviceUuid().toString(), device.get("guid"));
        assertEquals("", device.get("push_token"));
        waitFor("event.add start_session", () -> server.statEvents().stream().anyMatch(
                e -> id.equals(e.get("device_id")) && "start_session".equals(e.get("name"))));

        // The next launch: the install has its id, so the start screen's fragment sends the push token.
        Intent again = launchAndWait(NewStartScreenActivity_.class);
        Robolectric.buildActivity(NewStartScreenActivity_.class, again).setup();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor("device.update", () -> token.equals(server.device(id).get("push_token")));
        waitFor("the token kept", () -> token.equals(userInfo().getFireBasePushToken()));
        assertEquals(id, userInfo().getDeviceId());
    }
}
