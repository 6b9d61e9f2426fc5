/*
 * Hosts the geolocation map. init sets up the toolbar and places GeolocationMapFragment under the
 * tag "GeolocationMapFragment", which every later lookup relies on. Any of three clicks hides the
 * startHyde overlay and asks the fragment to detect GPS. The permission result for code 201 either
 * starts the fragment's location manager or, when no address was passed, sets its pager to state
 * 2.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;

public class GeolocationMapActivity extends AppCompatActivity {

    public static final int REQ_GEOLOCATION_MAP = 888;

    /**
     * A non-null value makes detectGPS receive true. It is cleared after the first result for code
     * 201, so later results and clicks see null.
     */
    Address extraAddress;

    protected RelativeLayout startHyde;

    protected Toolbar toolbar;

    protected NetworkService networkService;

    void init() {

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.geolocationMapTitle));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = GeolocationMapFragment.newInstance();
        // replace rather than add, so a repeated init leaves one fragment in the container under
        // the looked-up tag.
        ft.replace(R.id.geolocationFragmentContainer, fragment, "GeolocationMapFragment").commit();
    }

    public void onHomeClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition();
        else finish();
    }

    public static void show(Context context, Address address) {

        GeolocationMapActivity_.IntentBuilder_ builder = GeolocationMapActivity_.intent(context).
                extraAddress(address);

        // Always launched with request code 888. The caller matches its result against
        // REQ_GEOLOCATION_MAP.
        builder.startForResult(GeolocationMapActivity.REQ_GEOLOCATION_MAP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 201) {
            // An empty grantResults array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GeolocationMapFragment geolocationMapFragment = (GeolocationMapFragment) getSupportFragmentManager().findFragmentByTag("GeolocationMapFragment");
                geolocationMapFragment.startLocationManager();
            } else {
                if (extraAddress == null) {
                    GeolocationMapFragment geolocationMapFragment = (GeolocationMapFragment) getSupportFragmentManager().findFragmentByTag("GeolocationMapFragment");
                    geolocationMapFragment.setViewPagerStae(2);
                }
            }
            // Cleared whether or not the permission was granted.
            extraAddress = null;
        }
    }

    void clickLayout() {
        hideHyde();
    }

    void clickPaperPlane() {
        hideHyde();
    }

    void clickFind() {
        hideHyde();
    }

    /**
     * прячем начальное окно и запускаем определение по GPS
     */
    private void hideHyde() {
        startHyde.setVisibility(View.GONE);
        GeolocationMapFragment geolocationMapFragment = (GeolocationMapFragment) getSupportFragmentManager().findFragmentByTag("GeolocationMapFragment");
        // Passes true only while a launch address is still held.
        geolocationMapFragment.detectGPS(extraAddress != null);
    }
}
