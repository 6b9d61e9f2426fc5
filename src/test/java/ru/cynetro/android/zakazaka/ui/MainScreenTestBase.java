package ru.cynetro.android.zakazaka.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.restaurants.MenuFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity_;

/**
 * Helpers of the main-screen and restaurant tests: the restaurant list the main screen opens
 * with, the page a pager shows, the rows of lists (their texts, the row that shows a text, a
 * finger's tap on one), and a restaurant's screen with its tabs.
 */
public abstract class MainScreenTestBase extends AppTestBase {

    /** The restaurant list the main screen opens with, once its first page is shown. */
    protected static RecyclerView restaurantList(ActivityController<MainActivity_> main) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the restaurant list", () -> (list[0] = main.get().findViewById(R.id.recyclerView)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 1);
        return list[0];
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

    /**
     * The restaurant screen that a tap on its row of the main screen's list opens, once org.detail
     * has answered.
     */
    protected static ActivityController<RestrauntActivity_> openFromList(ActivityController<MainActivity_> main,
            String title) {
        row(restaurantList(main), R.id.textViewRestrauntTitle, title).performClick();
        ActivityController<RestrauntActivity_> restaurant = follow(main.get());
        loaded(restaurant);
        return restaurant;
    }

    /** The restaurant screen once org.detail has answered. */
    protected static void loaded(ActivityController<RestrauntActivity_> restaurant) {
        ViewFlipper flipper = restaurant.get().findViewById(R.id.viewFlipper);
        waitFor("org.detail", () -> flipper.getDisplayedChild() == 1);
    }

    /** The view of one tab's fragment. */
    protected static View page(ActivityController<RestrauntActivity_> restaurant, Class<?> type) {
        for (Fragment f : restaurant.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.requireView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The Menu tab's category list. */
    protected static RecyclerView menu(ActivityController<RestrauntActivity_> restaurant) {
        return page(restaurant, MenuFragment.class).findViewById(R.id.recyclerViewMenu);
    }
}
