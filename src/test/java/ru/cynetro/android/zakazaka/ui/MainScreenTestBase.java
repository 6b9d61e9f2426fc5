package ru.cynetro.android.zakazaka.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;

/**
 * Helpers of the main-screen and restaurant tests: the state the start screens leave (agreement
 * read, device installed, an address in Kazan saved as the address screens save it) and the main
 * screen opened as the start screen opens it.
 */
public abstract class MainScreenTestBase extends AppTestBase {

    /** Point of the chosen address (Kazan, улица Баумана), as the map screen saves it. */
    protected static final String KAZAN_COORD = "55.7887,49.1149";

    /**
     * What the first screens leave: the agreement read (AgreementActivity), the device installed
     * (the start screen's fragment) and the chosen address with its point, saved through the same
     * UserInfo methods NewStartScreenFragment and GeolocationMapFragment call.
     */
    protected static void chooseKazanAddress() {
        userInfo().saveReadAgreement(true);
        installDevice();
        userInfo().saveCoord(KAZAN_COORD);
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

    /** The main screen as MainActivity.show(activity) starts it (no extras), set up and resumed. */
    protected static ActivityController<MainActivity_> openMainScreen() {
        Intent intent = MainActivity_.intent(RuntimeEnvironment.getApplication()).get();
        return Robolectric.buildActivity(MainActivity_.class, intent).setup();
    }

    /** The restaurant list the main screen opens with, once its first page is shown. */
    protected static RecyclerView restaurantList(ActivityController<MainActivity_> main) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the restaurant list", () -> (list[0] = main.get().findViewById(R.id.recyclerView)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 1);
        return list[0];
    }

    /** Builds and shows the activity the app started last (as recorded by Robolectric). */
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

    /** The page a pager of fragments shows now (the one the pager made the primary item). */
    protected static View currentPage(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (f.isMenuVisible() && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no current page in " + fragments.getFragments());
    }

    /** The dialog shown last, once it is showing. */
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

    /**
     * All rows of a list: laid out once on a tall page so that none is left out, then the list is
     * laid out again in its own size (so it still scrolls as the user sees it).
     */
    protected static List<View> rows(RecyclerView list) {
        List<View> out = tallRows(list);
        restore(list);
        return out;
    }

    private static List<View> tallRows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        int width = list.getWidth() > 0 ? list.getWidth() : 480;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 8000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private static void restore(RecyclerView list) {
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the views with this id in each row ("" where a row has none). */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            TextView text = row.findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /**
     * A finger's tap on the row of a list whose view with this id shows this text (for lists that
     * take taps from touches, not clicks): the list is scrolled to the row, then touched there.
     */
    protected static void tap(RecyclerView list, int id, String text) {
        int position = -1;
        for (View row : tallRows(list)) {
            TextView view = row.findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                position = list.getChildAdapterPosition(row);
            }
        }
        restore(list);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** All texts shown under a view, in layout order. */
    protected static List<String> allTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The row whose view with this id shows this text. */
    protected static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            TextView view = row.findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list, id));
    }
}
