package ru.cynetro.android.zakazaka.ui.cart;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.order.OrderingActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.CategoriesActivity_;

/**
 * Steps shared by the cart and ordering tests: the restaurant screen opened as its list opens it,
 * the cart and the order form reached from it, and finding and clicking views. The device speaks
 * Russian (the plurals of the app's texts follow it) and its screen is tall, so every row of a
 * short list is laid out.
 */
@Config(qualifiers = "ru-w411dp-h2000dp")
public abstract class CartTestBase extends AppTestBase {

    /** Pizzeria "Testo" of the seed: minimum sum 500, delivery 100, open all day. */
    protected static final long TESTO = 101;

    /** The restaurant screen as the restaurant list opens it (RestrauntActivity.show for an open one). */
    protected static ActivityController<RestrauntActivity_> openTesto() {
        ActivityController<RestrauntActivity_> rest = Robolectric.buildActivity(RestrauntActivity_.class,
                RestrauntActivity_.intent(RuntimeEnvironment.getApplication()).extraCode("").openedPage(0).orgId(TESTO)
                        .title("Пиццерия «Тесто»").code("testo").isWork(true).get()).setup();
        waitFor("the menu of Testo", () -> find(rest.get(), "Напитки") != null);
        return rest;
    }

    /**
     * The cart with five colas from Testo (500, its minimum sum), reached as the user goes:
     * restaurant, drinks, the rows' plus and the toolbar's cart.
     */
    protected static ActivityController<CartActivity_> testoCart() {
        ActivityController<RestrauntActivity_> rest = openTesto();
        click(rest.get(), "Напитки");
        CategoriesActivity_ drinks = follow(rest.get(), CategoriesActivity_.class).get();
        waitFor("the drinks", () -> find(drinks, "Кола") != null);
        tap(row(drinks, "Кола").findViewById(R.id.buttonItemAddToCart));
        for (int n = 1; n <= 5; n++) {
            String count = String.valueOf(n);
            waitFor(count + " colas", () -> count.equals(text(row(drinks, "Кола"), R.id.textViewItemCount)));
            if (n < 5) {
                tap(row(drinks, "Кола").findViewById(R.id.buttonItemInc));
            }
        }
        shadowOf(drinks).clickMenuItem(R.id.action_cart);
        ActivityController<CartActivity_> cart = follow(drinks, CartActivity_.class);
        waitFor("the order button", () -> cart.get().findViewById(R.id.buttonCartMakeOrder).isShown());
        return cart;
    }

    /** The cart's "make order": the order form. */
    protected static OrderingActivity_ orderForm(CartActivity_ cart) {
        tap(cart.findViewById(R.id.buttonCartMakeOrder));
        OrderingActivity_ ordering = follow(cart, OrderingActivity_.class).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ordering;
    }

    /** The order form for Testo's five colas. */
    protected static OrderingActivity_ testoOrderForm() {
        return orderForm(testoCart().get());
    }

    /** The shown view with this text, or null. */
    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    protected static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with this text, or the nearest of its parents that takes clicks. */
    protected static void click(Activity activity, String text) {
        View v = find(activity, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the view and lets the main looper run what the click posted. */
    protected static void tap(View v) {
        assertNotNull(v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The list row or pager page (a RecyclerView or ViewPager child) that shows this text. */
    protected static View row(Activity activity, String text) {
        View v = find(activity, text);
        assertNotNull("no row shows " + text, v);
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The shown text of a view with this id inside the row. */
    protected static String text(View row, int id) {
        View v = row.findViewById(id);
        return v != null && v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    /** Answers the dialog shown last with this button. */
    protected static void answerDialog(DialogAction action) {
        shownDialog().getActionButton(action).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The server's cart of this install. */
    @SuppressWarnings("unchecked")
    protected static Map<Long, Integer> serverItems() {
        return (Map<Long, Integer>) server.cart(userInfo().getDeviceId()).get("items");
    }
}
