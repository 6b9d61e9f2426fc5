/*
 * Robolectric tests of the start screen, run against the fake server from AppTestBase. One test
 * seeds two addresses for a logged-in phone and waits for the list. It then deletes one address
 * through its row's icon and picks the other, and checks the server, the stored user info and the
 * activity started next. The other test opens the screen first as a guest, then with six saved
 * addresses, and collects every row by scrolling. The helpers shown and row read only the rows
 * laid out at that moment, so the tests wait or scroll before reading them.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;

/** The start screen lists the customer's saved addresses; one is picked or deleted there. */
public class StartScreenTest extends AppTestBase {

    /**
     * setup() runs create, start and resume, so the list is attached when the controller is
     * returned; the intent carries fromMain set to false.
     */
    private static ActivityController<NewStartScreenActivity_> openStartScreen() {
        return Robolectric.buildActivity(NewStartScreenActivity_.class,
                NewStartScreenActivity_.intent(RuntimeEnvironment.getApplication()).fromMain(false).get()).setup();
    }

    /** The address rows the list shows, as the user reads them. */
    private static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Walks the RecyclerView's child views, which are only the rows laid out now and not every
        // adapter item; children without the address text are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textViewItemStartAddress);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.textViewItemStartAddress);
            if (shown != null && shown.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // On failure the message lists the visible rows, so a broken test shows what was on screen
        // rather than a null view.
        throw new AssertionError("no row " + text + " in " + shown(list));
    }

    @Test
    public void savedAddressIsDeletedAndPicked() {
        String phone = "9002000001";
        loginAs(phone);
        server.addAddress(phone, "Казань", "улица Баумана", "10", "", "55.7887,49.1149");
        // Only the second address has a flat, and the check below shows that only its row ends
        // with the flat part; an empty flat adds nothing to the text.
        server.addAddress(phone, "Казань", "улица Пушкина", "5", "12", "55.7905,49.1245");

        ActivityController<NewStartScreenActivity_> start = openStartScreen();
        RecyclerView list = start.get().findViewById(R.id.recyclerView);
        // The addresses arrive after the screen opens, so the rows are read only once both are
        // there.
        waitFor("the saved addresses", () -> shown(list).size() == 2);
        assertEquals(Arrays.asList("улица Баумана, д. 10", "улица Пушкина, д. 5, кв. 12"), shown(list));

        // The delete icon inside the row is clicked; clicking the row itself picks the address, as
        // done below.
        row(list, "улица Пушкина, д. 5, кв. 12").findViewById(R.id.imageViewDelAddress).performClick();
        // The server is checked first and then the list, so the list is known to follow the
        // removal rather than show a stale state.
        waitFor("profile.address.remove", () -> server.addresses(phone).size() == 1);
        waitFor("the list without it", () -> shown(list).equals(Arrays.asList("улица Баумана, д. 10")));
        assertEquals("улица Баумана", server.addresses(phone).get(0).get("street"));

        // Picking copies the address fields and the coordinate string unchanged into the user
        // info, starts the main screen and finishes this one.
        row(list, "улица Баумана, д. 10").performClick();
        assertEquals("улица Баумана", userInfo().getUserStreet());
        assertEquals("10", userInfo().getUserHouse());
        assertEquals("Казань", userInfo().getUserCity());
        assertEquals("55.7887,49.1149", userInfo().getCoord());
        Intent main = nextStarted();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
    }

    /** A guest is asked where to deliver (no saved addresses); a customer sees at most five of them. */
    @Test
    public void guestSeesNoAddressesAndCustomerAtMostFive() {
        installDevice();
        ActivityController<NewStartScreenActivity_> guest = openStartScreen();
        // There is no server call to wait for here, so running the queued main-thread work is
        // enough before reading the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = guest.get().findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
        TextView empty = guest.get().findViewById(R.id.textViewEmptyMainMessageWithIcon);
        assertEquals(View.VISIBLE, guest.get().findViewById(android.R.id.empty).getVisibility());
        assertEquals("Куда доставить?", empty.getText().toString());
        guest.pause().stop().destroy();

        String phone = "9002000002";
        loginAs(phone);
        for (int house = 1; house <= 6; house++) {
            server.addAddress(phone, "Казань", "улица Декабристов", String.valueOf(house), "", "55.826,49.099");
        }
        ActivityController<NewStartScreenActivity_> customer = openStartScreen();
        RecyclerView rows = customer.get().findViewById(R.id.recyclerView);
        waitFor("the saved addresses", () -> !shown(rows).isEmpty());
        Set<String> seen = new LinkedHashSet<>();
        // Scrolling to each position and idling binds the rows in turn. The LinkedHashSet drops
        // rows seen more than once and keeps them in first-seen order, so exactly five entries
        // show that the sixth address is never listed.
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            rows.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            seen.addAll(shown(rows));
        }
        assertEquals(Arrays.asList("улица Декабристов, д. 1", "улица Декабристов, д. 2", "улица Декабристов, д. 3",
                "улица Декабристов, д. 4", "улица Декабристов, д. 5"), new ArrayList<>(seen));
        assertEquals(View.GONE, customer.get().findViewById(android.R.id.empty).getVisibility());
    }
}
