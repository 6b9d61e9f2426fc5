/*
 * Hosts HowItWorksFragment (how bonus points are earned: sharing, joining the groups, rating the
 * app) under a toolbar with an up arrow; ScoreFragment opens it.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import android.app.Activity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.ParentActivity;

@EActivity(R.layout.activity_how_it_works)
public class HowItWorksActivity extends ParentActivity {

    public static void show(Activity activity) {
        HowItWorksActivity_.intent(activity).start();
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.screen_how_it_works_title;
    }

    @AfterViews
    protected void init() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, HowItWorksFragment.newInstance())
                    .commit();
        }
    }
}
