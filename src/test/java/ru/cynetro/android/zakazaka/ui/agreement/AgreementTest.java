package ru.cynetro.android.zakazaka.ui.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.UserStorage_;
import ru.cynetro.android.zakazaka.ui.banner.BannerActivity_;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity_;
import ru.cynetro.android.zakazaka.ui.hello_screen.HelloScreenActivity_;

/** J3: the first run goes through the terms of use; once accepted, later runs skip them. */
public class AgreementTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's launch as the home screen does it: its LAUNCHER activity. */
    private static ActivityController<HelloScreenActivity_> launcher() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(HelloScreenActivity_.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HelloScreenActivity_.class, launch);
    }

    /** Every screen started since the last call, by class name. */
    private static Map<String, Intent> started() {
        Map<String, Intent> screens = new HashMap<>();
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            screens.put(i.getComponent().getClassName(), i);
        }
        return screens;
    }

    @Test
    public void firstRunAcceptsAgreementAndSecondRunSkipsIt() {
        ActivityController<HelloScreenActivity_> hello = launcher().setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        Map<String, Intent> screens = started();
        assertEquals(1, screens.size());
        Intent agreementIntent = screens.get(AgreementActivity_.class.getName());
        assertTrue(hello.get().isFinishing());

        ActivityController<AgreementActivity_> agreement = Robolectric.buildActivity(AgreementActivity_.class, agreementIntent).setup();
        assertEquals("Пользовательское соглашение", agreement.get().getTitle().toString());
        agreement.get().findViewById(R.id.buttonAgreementAccept).performClick();
        assertTrue(new UserStorage_(app()).isReadAgreement().get());
        assertTrue(agreement.get().isFinishing());
        screens = started();
        assertEquals(2, screens.size());
        assertTrue(screens.containsKey(NewStartScreenActivity_.class.getName()));

        ActivityController<BannerActivity_> banner = Robolectric.buildActivity(BannerActivity_.class,
                screens.get(BannerActivity_.class.getName())).setup();
        assertEquals("Копите баллы", ((TextView) banner.get().findViewById(R.id.textViewBannerTitle)).getText().toString());
        banner.get().findViewById(R.id.buttonBannerClose).performClick();
        assertTrue(banner.get().isFinishing());

        // The second launch goes straight on to the start screen and the banner.
        ActivityController<HelloScreenActivity_> again = launcher().setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        screens = started();
        assertEquals(2, screens.size());
        assertTrue(screens.containsKey(NewStartScreenActivity_.class.getName()));
        assertTrue(screens.containsKey(BannerActivity_.class.getName()));
        assertTrue(again.get().isFinishing());
    }

    /**
     * An intro left before its end goes on at once when the user comes back to it; the terms
     * opened from the main screen's menu only close when accepted.
     */
    @Test
    public void interruptedIntroGoesOnAndMenuAgreementOnlyCloses() {
        // Not made visible: a shown window's frames run the host's clock through the whole intro.
        ActivityController<HelloScreenActivity_> hello = launcher().create().start().postCreate(null).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        hello.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(started().isEmpty());
        assertFalse(hello.get().isFinishing());
        hello.restart().start().resume();
        assertTrue(started().containsKey(AgreementActivity_.class.getName()));
        assertTrue(hello.get().isFinishing());

        ActivityController<AgreementActivity_> fromMenu = Robolectric.buildActivity(AgreementActivity_.class,
                AgreementActivity_.intent(app()).fromMenu(true).get()).setup();
        fromMenu.get().findViewById(R.id.buttonAgreementAccept).performClick();
        assertTrue(new UserStorage_(app()).isReadAgreement().get());
        assertTrue(fromMenu.get().isFinishing());
        assertTrue(started().isEmpty());
    }
}
