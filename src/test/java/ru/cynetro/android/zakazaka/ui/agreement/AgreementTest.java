/*
 * Checks the terms-of-use screen from both of its entries. On a first run the hello screen opens
 * it, and accepting starts the next screens. The menu entry, flagged fromMenu, only records
 * acceptance and finishes. Both tests read the acceptance flag through UserStorage_ and the
 * started screens through started().
 */
package ru.cynetro.android.zakazaka.ui.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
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

/**
 * The first run goes through the terms of use, whose acceptance opens the start screen (later
 * runs skip them: HelloScreenTest); the terms opened from the menu only close.
 */
public class AgreementTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunAcceptsAgreementAndOpensTheStartScreen() {
        ActivityController<HelloScreenActivity_> hello = launch();
        // Moving the looper's clock 4600 ms forward lets the hello screen's delayed work run;
        // afterwards it has started only the agreement screen and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        Map<String, Intent> screens = started();
        assertEquals(1, screens.size());
        Intent agreementIntent = screens.get(AgreementActivity_.class.getName());
        assertTrue(hello.get().isFinishing());

        ActivityController<AgreementActivity_> agreement = Robolectric.buildActivity(AgreementActivity_.class, agreementIntent).setup();
        assertEquals("Пользовательское соглашение", agreement.get().getTitle().toString());
        assertEquals("Принимаю", text(agreement.get(), R.id.buttonAgreementAccept));
        // The flag is false before the click, so its true value afterwards comes from this
        // acceptance alone.
        assertFalse(new UserStorage_(app()).isReadAgreement().get());
        agreement.get().findViewById(R.id.buttonAgreementAccept).performClick();
        assertTrue(new UserStorage_(app()).isReadAgreement().get());
        assertTrue(agreement.get().isFinishing());
        screens = started();
        // Accepting on a first run starts exactly two screens, the start screen and the banner,
        // and no others.
        assertEquals(2, screens.size());
        assertTrue(screens.containsKey(NewStartScreenActivity_.class.getName()));
        assertTrue(screens.containsKey(BannerActivity_.class.getName()));
    }

    /** The terms opened from the main screen's menu only close when accepted. */
    @Test
    public void menuAgreementOnlyCloses() {
        ActivityController<AgreementActivity_> fromMenu = Robolectric.buildActivity(AgreementActivity_.class,
                AgreementActivity_.intent(app()).fromMenu(true).get()).setup();
        fromMenu.get().findViewById(R.id.buttonAgreementAccept).performClick();
        // The menu entry still records acceptance in UserStorage_, just as the first run does.
        assertTrue(new UserStorage_(app()).isReadAgreement().get());
        assertTrue(fromMenu.get().isFinishing());
        // An empty started() shows that acceptance from the menu opens no further screen.
        assertTrue(started().isEmpty());
    }
}
