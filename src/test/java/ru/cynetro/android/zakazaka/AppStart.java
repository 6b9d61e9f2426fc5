package ru.cynetro.android.zakazaka;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import ru.cynetro.android.zakazaka.ui.hello_screen.HelloScreenActivity;

/**
 * The app's start, not a test (its name keeps it out of the test run): starts the stand-in server,
 * launches the manifest's launcher activity in the app under Robolectric, pointed at that server,
 * and prints what the screen shows, then what it opens after its timer.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("Stand-in server: " + server.getBaseUrl() + " (zakazaka.server=" + System.getProperty("zakazaka.server") + ")");

        // Frames run only as the clock passes them, so the intro plays frame by frame in its own time.
        ShadowChoreographer.setPaused(true);
        Activity hello = launch().get();
        play(3000);
        print("The launcher", hello);

        play(HelloScreenActivity.LONG_ALL_ANIMATION - 3000 + 100);
        ShadowChoreographer.setPaused(false);
        List<Intent> opened = new ArrayList<>();
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            opened.add(0, next);
        }
        System.out.println("After its " + HelloScreenActivity.LONG_ALL_ANIMATION + " ms timer it "
                + (hello.isFinishing() ? "closes and " : "") + "opens " + opened.size() + " screen(s):");
        for (Intent next : opened) {
            print("Opened", Robolectric.buildActivity(activityClass(next), next).setup().get());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String what, Activity activity) {
        System.out.println(what + ": " + activity.getClass().getName() + ", titled \"" + activity.getTitle() + "\", shows:");
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("    " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            if (!text.trim().isEmpty()) {
                texts.add(text.length() > 100 ? text.substring(0, 100) + "…" : text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
