/*
 * Base screen for address search. The static show helpers launch the generated
 * SearchAddressActivity_ for a result and also store the same request code as the extraReqKey
 * extra, so the opened screen knows which caller it serves. The protected extra fields are filled
 * from the intent by the generated subclass before init, which installs the toolbar as the action
 * bar with an up arrow.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;

public class SearchAddressActivity extends AppCompatActivity {
    /**
     * Each of these values is used both as the startForResult request code and as the extraReqKey
     * extra.
     */
    public static final int REQ_SEARCH_ADDRESS_FROM_CITY = 10;
    public static final int REQ_SEARCH_ADDRESS_FROM_CHANGE = 668;
    public static final int REQ_SELECTE_CITY_FROM_ORDERING = 696;

    protected Toolbar toolbar;

    protected ArrayList<ZakaCity> extraZakaCityList;

    protected long extraCityID;

    protected int extraReqKey;

    protected String extraCity;

    public static void show(Fragment fragment, ArrayList<ZakaCity> zakaCityList, long cityID) {
        SearchAddressActivity_.IntentBuilder_ builder = SearchAddressActivity_
                .intent(fragment)
                .extraZakaCityList(zakaCityList)
                .extraCityID(cityID);
        // A fragment tagged "ChangeAddressFragment" gets 668; any other fragment, including one
        // with a null tag, gets 10. The result goes back to the fragment because the builder was
        // created from it.
        if(fragment.getTag() != null && fragment.getTag().equals("ChangeAddressFragment")) {
            builder.extraReqKey(REQ_SEARCH_ADDRESS_FROM_CHANGE);
            builder.startForResult(REQ_SEARCH_ADDRESS_FROM_CHANGE);
        }
        else {
            builder.extraReqKey(REQ_SEARCH_ADDRESS_FROM_CITY);
            builder.startForResult(REQ_SEARCH_ADDRESS_FROM_CITY);
        }

    }

    /**
     * This variant passes a city name instead of a city ID, always uses 696, and delivers the
     * result to the activity.
     */
    public static void show(Activity activity, ArrayList<ZakaCity> zakaCityList, String city) {
        SearchAddressActivity_
                .intent(activity)
                .extraZakaCityList(zakaCityList)
                .extraCity(city)
                .extraReqKey(REQ_SELECTE_CITY_FROM_ORDERING)
                .startForResult(REQ_SELECTE_CITY_FROM_ORDERING);
    }


    /**
     * Called from onViewChanged after toolbar has been looked up, because setSupportActionBar
     * needs it set.
     */
    protected void init() {
        setSupportActionBar(toolbar);
        setTitle(R.string.searchAddressTitle);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
    }

    // Нажатие на стрелку назад в шапке
    public void onHomeClick() {
        // finishAfterTransition exists only from API 21, so older devices use a plain finish.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }
}
