package ru.cynetro.android.zakazaka;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.annotation.Config;

/**
 * Shared steps of the account tests (login, settings, history, reviews, support, points, badges):
 * the drawer's items, the screens the app starts, taps, list dialogs and snackbars. The device
 * speaks Russian, as the app's texts and plurals expect.
 */
@Config(qualifiers = "ru")
public abstract class AccountTestBase extends AppTestBase {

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
}
