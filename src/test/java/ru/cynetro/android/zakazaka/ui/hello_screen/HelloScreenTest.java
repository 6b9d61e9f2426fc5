/*
 * Robolectric tests of the launcher screen's greeting and of what its timer opens. Each test
 * pauses the Choreographer, so animation frames run only when play moves the clock. clockAt shifts
 * the time zone of the shared Utils.hoursFormat so the screen reads a chosen hour; both settings
 * are static, so the @After method restores them. The tests check the greeting for each time of
 * day and its fade-in. They also check that the timer opens the agreement on a first launch, and
 * the banner and start screen once the agreement was accepted. The last test checks that a stopped
 * intro waits and goes on at once when resumed.
 */
package ru.cynetro.android.zakazaka.ui.hello_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.agreement.AgreementActivity_;
import ru.cynetro.android.zakazaka.ui.banner.BannerActivity_;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity_;
import ru.cynetro.android.zakazaka.utils.Utils;

/** The launcher's greeting for the time of day and where its timer leads. */
public class HelloScreenTest extends AppTestBase {

    /**
     * Frames run only as the clock passes them (see play), so the intro's 1 ms ticks don't run it
     * to its end inside setup().
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void restoreClockAndFrames() {
        // hoursFormat is static and shared, so it gets the default zone back; otherwise later
        // tests would read a shifted hour.
        Utils.hoursFormat.setTimeZone(TimeZone.getDefault());
        ShadowChoreographer.setPaused(false);
    }

    /** Makes the hour the greeting reads from the clock equal to the given one. */
    private static void clockAt(int hour) {
        // Hours from the current UTC hour to the wanted one, in 0..23. At 20:00 UTC, a wanted 2
        // gives floorMod(-18, 24) = 6, and UTC+6 reads 02:00.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Offsets above 12 become the negative offset 24 hours away, which reads the same hour: 13
        // becomes UTC-11, so offsets stay in -11..+12.
        Utils.hoursFormat.setTimeZone(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
    }

    /** The greeting of the time of day, or the festive one from the 16th of December to the 13th of January. */
    private static String greeting(int timeOfDay) {
        // Reads the month and day with the app's own formatters, so the expected text follows the
        // same date the screen uses.
        Date now = new Date();
        String month = Utils.monthFormat.format(now);
        int day = Integer.parseInt(Utils.dayFormat.format(now));
        Application app = RuntimeEnvironment.getApplication();
        if (month.equals("12") && day > 15) {
            return app.getString(R.string.on_coming);
        }
        // The month is compared as a two-digit string. January 13 still gives the new-year
        // greeting, while January 14 falls through to the time of day.
        if (month.equals("01") && day < 14) {
            return app.getString(R.string.happy_new_year);
        }
        return app.getString(timeOfDay);
    }

    @Test
    public void firstLaunchGreetsByTimeOfDayThenOpensTheAgreement() {
        // One hour inside each of night, morning, day and evening, paired with the string resource
        // expected for it.
        int[][] hours = {{2, R.string.hello_start_night}, {8, R.string.hello_start_morning},
                {14, R.string.hello_start_day}, {20, R.string.hello_start_evening}};
        ActivityController<HelloScreenActivity_> hello = null;
        for (int[] hour : hours) {
            // The previous screen is destroyed before each relaunch, so only the last one,
            // launched at 20:00, is left for the timer checks below.
            if (hello != null) {
                hello.pause().stop().destroy();
            }
            clockAt(hour[0]);
            hello = launch();
            assertEquals("at " + hour[0] + " h", greeting(hour[1]) + "!", text(hello.get(), R.id.textViewHello));
        }

        View greeting = hello.get().findViewById(R.id.textViewHello);
        assertEquals("the greeting fades in", 0f, greeting.getAlpha(), 0.01f);
        // 100 ms before the end, the greeting is fully shown and nothing has started; 200 ms more
        // pass the end, and the agreement opens.
        play(HelloScreenActivity.LONG_ALL_ANIMATION - 100);
        assertEquals(1f, greeting.getAlpha(), 0.05f);
        assertNull("nothing opens before the timer ends", nextStarted());
        play(200);
        Intent next = nextStarted();
        assertEquals(AgreementActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(hello.get().isFinishing());
    }

    @Test
    public void onceTheAgreementWasReadTheTimerOpensTheStartScreenAndBanner() {
        AgreementActivity_ agreement = Robolectric.buildActivity(AgreementActivity_.class,
                AgreementActivity_.intent(RuntimeEnvironment.getApplication()).fromMenu(false).get()).setup().get();
        agreement.findViewById(R.id.buttonAgreementAccept).performClick();
        started();

        clockAt(14);
        launch();
        play(HelloScreenActivity.LONG_ALL_ANIMATION + 100);
        // The banner is started before the start screen, and nothing is started after them.
        Intent banner = nextStarted();
        Intent start = nextStarted();
        assertEquals(BannerActivity_.class.getName(), banner.getComponent().getClassName());
        assertEquals(NewStartScreenActivity_.class.getName(), start.getComponent().getClassName());
        assertNull(nextStarted());

        // Each started intent is built into a screen to show it opens: the start screen with its
        // title, and the banner with its title and a close button that finishes it.
        NewStartScreenActivity_ startScreen = Robolectric.buildActivity(NewStartScreenActivity_.class, start).setup().get();
        assertEquals("Адрес доставки", startScreen.getTitle().toString());
        BannerActivity_ bannerScreen = Robolectric.buildActivity(BannerActivity_.class, banner).setup().get();
        assertEquals("Копите баллы", text(bannerScreen, R.id.textViewBannerTitle));
        bannerScreen.findViewById(R.id.buttonBannerClose).performClick();
        assertTrue(bannerScreen.isFinishing());
    }

    @Test
    public void comingBackToAnInterruptedIntroGoesStraightOn() {
        ActivityController<HelloScreenActivity_> hello = launch();
        play(1000);
        hello.pause().stop();
        // A whole animation's length passes while the screen is stopped; it starts nothing, and
        // the screen is not finishing.
        play(HelloScreenActivity.LONG_ALL_ANIMATION);
        assertNull("a stopped intro opens nothing", nextStarted());
        assertFalse(hello.get().isFinishing());

        // After coming back, the agreement opens with no further clock movement.
        hello.restart().start().resume();
        assertEquals(AgreementActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(hello.get().isFinishing());
    }
}
