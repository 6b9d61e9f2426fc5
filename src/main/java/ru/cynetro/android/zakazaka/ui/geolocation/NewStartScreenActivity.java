/*
 * The start screen: hosts NewStartScreenFragment (saved addresses, the map and the by-hand
 * address entry) and hands it what comes back to this activity. The fragment asks for its
 * permissions through this activity (request 205), and the map it opens with this activity
 * (request 888) returns here: a chosen address opens the main screen, as a tapped saved address
 * does. On a first run (HelloScreenActivity, ProductTourActivity, AgreementActivity pass false)
 * there is no up arrow; from the main screen (MainActivity passes true and closes itself) the up
 * arrow goes back to it.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity;
import ru.cynetro.android.zakazaka.ui.ParentActivity;

@EActivity(R.layout.activity_new_start_screen)
public class NewStartScreenActivity extends ParentActivity {

    /**
     * True when opened from the main screen, false on a first run.
     */
    @Extra
    protected boolean fromMain;

    public static void show(Activity activity, boolean fromMain) {
        NewStartScreenActivity_.intent(activity).fromMain(fromMain).start();
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.screen_start_title;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (!fromMain && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @AfterViews
    protected void init() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, NewStartScreenFragment.newInstance(), NewStartScreenFragment.TAG)
                    .commit();
        }
    }

    /**
     * MainActivity closed itself when it opened this screen, so going up opens it again.
     */
    @Override
    protected void onHomeClick() {
        MainActivity.show(this);
        finish();
    }

    /**
     * The map saved the chosen address and coordinates before returning RESULT_OK.
     */
    @OnActivityResult(GeolocationMapActivity.REQ_GEOLOCATION_MAP)
    void onResultGeolocationMap(int resultCode) {
        if (resultCode == RESULT_OK) {
            MainActivity.show(this);
            finish();
        }
    }

    /**
     * The fragment asked through this activity before opening the map or the city list. The
     * screens it opens do not need these permissions, so it goes on whatever the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == NewStartScreenFragment.MY_PERMISSIONS_REQUEST) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(NewStartScreenFragment.TAG);
            if (fragment != null) {
                ((NewStartScreenFragment) fragment).runOpenAction();
            }
        }
    }
}
