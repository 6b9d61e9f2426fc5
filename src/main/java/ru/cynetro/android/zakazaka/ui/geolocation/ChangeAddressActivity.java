/*
 * Hosts the change-address screen. It sets up the toolbar with an up button, closes on home, and
 * offers a static launcher that starts the screen for a result. The launcher picks the request
 * code from the calling fragment's tag.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;

public class ChangeAddressActivity extends AppCompatActivity {

    /**
     * The caller tells results apart by these two codes. show uses 667 when the launching
     * fragment's tag is "SearchAddressFragment" and 666 in every other case.
     */
    public static final int REQ_CHANGE_ADDRESS_FROM_MAP = 666;
    public static final int REQ_CHANGE_ADDRESS_FROM_SEARCH = 667;

    /**
     * Both extras are filled from the launch intent by the subclass before init runs. Each stays
     * null if its key is absent.
     */
    ArrayList<ZakaCity> extraZakaCityList;
    Address extraAddress;

    /**
     * Runs after the layout is set and toolbar is bound, so toolbar is already assigned when it
     * becomes the action bar.
     */
    protected void init() {

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.changeAddressTitle));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    protected Toolbar toolbar;

    public void onHomeClick() {
        // From Lollipop on, finishAfterTransition lets a return transition play before closing.
        // Older versions just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    public static void show(Fragment fragment, ArrayList<ZakaCity> zakaCityList, Address address) {

        ChangeAddressActivity_.IntentBuilder_ changeAddressActivityIntentBuilder = ChangeAddressActivity_.intent(fragment).
                extraZakaCityList(zakaCityList).
                extraAddress(address);

        // Checks the tag for null first, because a fragment added without a tag returns null.
        if (fragment.getTag() != null && fragment.getTag().equals("SearchAddressFragment")) {
            changeAddressActivityIntentBuilder.startForResult(ChangeAddressActivity.REQ_CHANGE_ADDRESS_FROM_SEARCH);
        } else {
            changeAddressActivityIntentBuilder.startForResult(ChangeAddressActivity.REQ_CHANGE_ADDRESS_FROM_MAP);
        }
    }

}
