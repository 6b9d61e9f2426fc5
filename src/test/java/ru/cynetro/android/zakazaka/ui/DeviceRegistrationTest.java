package ru.cynetro.android.zakazaka.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity_;
import ru.cynetro.android.zakazaka.utils.DeviceUuidFactory;

/**
 * The first screen with a fragment registers the install; later ones send the push token.
 * The screen is the start screen, as the agreement and the launcher's timer open it
 * (NewStartScreenActivity.show(activity, false)); the way there is AgreementTest's and HelloScreenTest's.
 */
public class DeviceRegistrationTest extends AppTestBase {

    private static Intent startScreen() {
        return NewStartScreenActivity_.intent(RuntimeEnvironment.getApplication()).fromMain(false).get();
    }

    @Test
    public void theStartScreenInstallsTheDeviceThenSendsThePushToken() {
        assertEquals("", userInfo().getDeviceId());
        Robolectric.buildActivity(NewStartScreenActivity_.class, startScreen()).setup();
        waitFor("device.install", () -> !userInfo().getDeviceId().isEmpty());
        String id = userInfo().getDeviceId();
        Map<String, Object> device = server.device(id);
        assertNotNull(device);
        assertEquals(new DeviceUuidFactory().getDeviceUuid().toString(), device.get("guid"));
        assertEquals("", device.get("push_token"));
        waitFor("event.add start_session", () -> server.statEvents().stream().anyMatch(
                e -> id.equals(e.get("device_id")) && "start_session".equals(e.get("name"))));

        // The next start: the install has its id, so the start screen's fragment sends the push token.
        Robolectric.buildActivity(NewStartScreenActivity_.class, startScreen()).setup();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor("device.update", () -> token.equals(server.device(id).get("push_token")));
        waitFor("the token kept", () -> token.equals(userInfo().getFireBasePushToken()));
        assertEquals(id, userInfo().getDeviceId());
    }
}
