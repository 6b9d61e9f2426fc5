package ru.cynetro.android.zakazaka;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartOrderParams;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderResponse;
import ru.cynetro.android.zakazaka.ui.MainActivity_;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;

/**
 * Shared steps of the account tests (login, settings, history, reviews, support, points, badges):
 * the state the start screens leave (a device id and a delivery address in Kazan), the drawer
 * screen as the app opens it, and a past order placed through the app's NetworkService. The
 * device speaks Russian, as the app's texts and plurals expect.
 */
@Config(qualifiers = "ru")
public abstract class AccountTestBase extends AppTestBase {

    /** Kazan, where restaurant 101 delivers. */
    protected static final String COORD = "55.7887,49.1221";

    /** Saves the delivery address the way the start screen does when an address is picked. */
    protected static void saveAddress() {
        userInfo().saveCoord(COORD);
        Address address = new Address();
        address.setDomain("kazan");
        address.setCity("Казань");
        address.setStreet("улица Баумана");
        address.setHouse("10");
        address.setHousing("");
        address.setStructure("");
        address.setHouseroom("5");
        userInfo().saveUserAddress(address);
    }

    /** MainActivity as the start screen opens it (MainActivity.show(activity): no extras). */
    protected static ActivityController<MainActivity_> openMain() {
        return Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup();
    }

    /** Taps a drawer item. */
    protected static void drawer(Activity main, int itemId) {
        NavigationView navigationView = main.findViewById(R.id.navigationView);
        // The app's listener answers false (no item is shown as checked), so the result is not read.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start the given activity (other starts met on the way are passed over). */
    protected static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Measures and lays out a window's views now (the test host draws no frames by itself). */
    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A finger tap (down and up) on the middle of a view of the activity's window. */
    protected static void tap(Activity activity, View view) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The text of a view of the activity, laid out first (lists fill their rows on layout); null if absent. */
    protected static String text(Activity activity, int id) {
        layout(activity.getWindow().getDecorView());
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The texts of the shown views with this id in the activity's window, in layout order (laid out first). */
    protected static List<String> texts(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** Taps the item with this text in a list dialog. */
    protected static void chooseItem(MaterialDialog dialog, String item) {
        androidx.recyclerview.widget.RecyclerView list = dialog.getRecyclerView();
        layout(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (containsText(row, item)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static boolean containsText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the snackbar shown in the activity's window, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
     * Places an order with one dish for the logged-in customer, as OrderingActivity does: the dish
     * goes into the cart (cart.item.add) and the cart is ordered (cart.order) to the saved address,
     * cash on delivery. Returns the order's id.
     */
    protected static long placeOrder(long orgId, long itemId, String name) {
        NetworkService_ network = NetworkService_.getInstance_(RuntimeEnvironment.getApplication());
        ZakaItem item = new ZakaItem();
        item.setId(itemId);
        item.setOrgID(orgId);
        EventBus cartBus = new EventBus();
        Catcher added = new Catcher();
        cartBus.register(added);
        network.addItemToCart(item, cartBus);
        waitFor("cart.item.add", () -> !added.events.isEmpty());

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
}
