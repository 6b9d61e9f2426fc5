/*
 * Robolectric tests of the product tour and where leaving it leads. The tour activity is built
 * directly. drawFrames advances the looper and draws the window so the pager's page change
 * finishes, and shownHeading picks out the page in view. The first test presses next until the
 * button hides, collecting each heading and the tour's stat events on the test server, then
 * presses done to reach the agreement screen. The second accepts the agreement first, so skipping
 * the tour opens the start screen.
 */
package ru.cynetro.android.zakazaka.ui.producttour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.agreement.AgreementActivity_;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity_;

/** The product tour's pages and where leaving it leads. */
public class ProductTourTest extends AppTestBase {

    private static ProductTourActivity_ openTour() {
        // setup takes the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(ProductTourActivity_.class,
                ProductTourActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    /**
     * Lets the pager's page change play out: the host draws no frames by itself, and the pager
     * scrolls (and its page transformer runs) as its window is drawn.
     */
    private static void drawFrames(ProductTourActivity_ tour) {
        View window = tour.getWindow().getDecorView();
        // The canvas is off-screen. Drawing the decor view makes the pager compute its scroll,
        // which is what moves it toward the chosen page.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty 16 ms frames give the page change about 0.96 s of simulated time to settle.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** The heading of the page the pager shows. */
    private static String shownHeading(ProductTourActivity_ tour) {
        ViewPager pager = tour.findViewById(R.id.pager);
        for (Fragment page : tour.getSupportFragmentManager().getFragments()) {
            View view = page.getView();
            // Pages sit side by side at multiples of the pager's width, so the page in view is the
            // one whose left edge equals scrollX. With a 480 px width, the third page's left is
            // 960 when scrollX is 960.
            if (view != null && view.getLeft() == pager.getScrollX()) {
                return ((TextView) view.findViewById(R.id.heading)).getText().toString();
            }
        }
        // Null when no page lines up with the scroll offset, for example while a scroll is still
        // under way.
        return null;
    }

    private static List<String> tourEvents() {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> event : server.statEvents()) {
            // Assumes each event has a String name; an event without one would throw here.
            if (((String) event.get("name")).startsWith("action_tutorial_")) {
                names.add((String) event.get("name"));
            }
        }
        return names;
    }

    @Test
    public void pagesThroughTheTourAndDoneOpensTheAgreementOnAFirstRun() {
        // The server's event log is shared with other tests, so only events after this count are
        // compared.
        int before = tourEvents().size();
        ProductTourActivity_ tour = openTour();
        drawFrames(tour);
        List<String> headings = new ArrayList<>();
        headings.add(shownHeading(tour));
        // The next button hides on the last page. On every earlier page skip must show and done
        // must not.
        while (tour.findViewById(R.id.next).getVisibility() == View.VISIBLE) {
            assertEquals(View.VISIBLE, tour.findViewById(R.id.skip).getVisibility());
            assertEquals(View.GONE, tour.findViewById(R.id.done).getVisibility());
            tour.findViewById(R.id.next).performClick();
            drawFrames(tour);
            headings.add(shownHeading(tour));
        }
        assertEquals(Arrays.asList("Еда с доставкой", "Всё, что любите", "Отзывы и оценки", "Поддержка в чате",
                "Оплата картой"), headings);
        assertEquals(View.GONE, tour.findViewById(R.id.skip).getVisibility());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.done).getVisibility());
        assertEquals("Начать", ((TextView) tour.findViewById(R.id.done)).getText().toString());
        // Events reach the server asynchronously, so the test waits until at least five new ones
        // arrive before comparing their order.
        waitFor("the tour's events", () -> tourEvents().size() - before >= 5);
        assertEquals(Arrays.asList("action_tutorial_1", "action_tutorial_2", "action_tutorial_3", "action_tutorial_4",
                "action_tutorial_5"), tourEvents().subList(before, tourEvents().size()));

        tour.findViewById(R.id.done).performClick();
        Intent next = nextStarted();
        assertEquals(AgreementActivity_.class.getName(), next.getComponent().getClassName());
        // Default true, so a missing extra fails the check.
        assertEquals(false, next.getBooleanExtra(AgreementActivity_.FROM_MENU_EXTRA, true));
        assertTrue(tour.isFinishing());
    }

    @Test
    public void skipOpensTheStartScreenOnceTheAgreementWasRead() {
        AgreementActivity_ agreement = Robolectric.buildActivity(AgreementActivity_.class,
                AgreementActivity_.intent(RuntimeEnvironment.getApplication()).fromMenu(false).get()).setup().get();
        // Accepting records the agreement as read, and that record changes where skipping the tour
        // leads.
        agreement.findViewById(R.id.buttonAgreementAccept).performClick();
        nextStarted(); // the banner and the start screen the accept opened
        nextStarted();

        ProductTourActivity_ tour = openTour();
        // Skip is pressed from the second page, after the pager has settled there.
        tour.findViewById(R.id.next).performClick();
        drawFrames(tour);
        tour.findViewById(R.id.skip).performClick();
        assertEquals(NewStartScreenActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(tour.isFinishing());
    }
}
