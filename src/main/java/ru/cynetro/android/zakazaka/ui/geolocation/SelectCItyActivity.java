/*
 * City picker screen that fragments open for a result. show packs the city list and current city
 * name as extras and chooses the request code from the caller's tag: REQ_SELECTE_CITY_FROM_SEARCH
 * when the tag equals SearchAddressFragment.TAG, otherwise REQ_SELECTE_CITY_FROM_MAP. The same
 * code is also sent as extraReqKey. init installs the toolbar as the action bar with an up button,
 * and onHomeClick closes the screen, using the transition-aware finish from Lollipop on.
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

public class SelectCItyActivity extends AppCompatActivity {

  public static final int REQ_SELECTE_CITY_FROM_MAP = 669;
  public static final int REQ_SELECTE_CITY_FROM_SEARCH = 675;

  protected ArrayList<ZakaCity> extraZakaCityList;

  protected int extraReqKey;

  protected String extraCity;

  protected Toolbar toolbar;

  public static void show(Fragment fragment, ArrayList<ZakaCity> zakaCityList, String curZakaCity) {

    SelectCItyActivity_.IntentBuilder_ intentBuilder = SelectCItyActivity_.intent(fragment)
        .extraZakaCityList(zakaCityList)
        .extraCity(curZakaCity);

    // A null tag also takes the map code.
    if (fragment.getTag() != null && fragment.getTag().equals(SearchAddressFragment.TAG)) {
      intentBuilder.extraReqKey(REQ_SELECTE_CITY_FROM_SEARCH);
      intentBuilder.startForResult(REQ_SELECTE_CITY_FROM_SEARCH);
    } else {
      intentBuilder.extraReqKey(REQ_SELECTE_CITY_FROM_MAP);
      intentBuilder.startForResult(REQ_SELECTE_CITY_FROM_MAP);
    }

  }

  void init() {
    setSupportActionBar(toolbar);
    setTitle(R.string.selectCityTitle);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
  }

  public void onHomeClick() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      finishAfterTransition();
    } else {
      finish();
    }
  }

}
