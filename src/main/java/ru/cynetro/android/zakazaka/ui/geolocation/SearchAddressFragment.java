/*
 * Lets the user pick an address, either from the addresses saved in their profile or by searching
 * street names in a selected city, and hands it back to the hosting activity as a result. init
 * runs once the views are bound. It reads the city list and request key from the launching intent,
 * fetches cities from the network service when the intent has none, and requests the profile when
 * the user is logged in. Network replies arrive through the onEvent methods, which fill
 * zakaCityList and selectionCityPosition and choose which adapter is shown. Typing two or more
 * characters sends a street query for the selected city, and picking a result either finishes with
 * an Address extra or opens ChangeAddressActivity, depending on extraReqKey.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileDetail;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaStreetName;
import ru.cynetro.android.zakazaka.io.rest.responses.CityListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CityStreetListResponce;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.DividerItemDecoration;
import ru.cynetro.android.zakazaka.ui.geolocation.adapters.ProfileAddressListAdapter;
import ru.cynetro.android.zakazaka.ui.geolocation.adapters.StreetNameListAdapter;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.ProfileAddress;
import ru.cynetro.android.zakazaka.ui.model.StreetName;
import ru.cynetro.android.zakazaka.utils.Utils;

import timber.log.Timber;

/**
 * Serves as the click listener for both list adapters and as the query listener of the search
 * view, so every selection and typing path ends up in this class.
 */
public class SearchAddressFragment extends ParentListProgressFragment
        implements ProfileAddressListAdapter.OnProfileAddressClickListener, StreetNameListAdapter.OnZakaStreetNameClickListener, SearchView.OnQueryTextListener {
    public static final String TAG = "SearchAddressFragment";
    /**
     * Shorter queries are stored in searchStreetText but not sent: with the value 2, typing "a"
     * does nothing and "ab" sends a search.
     */
    public static final int MIN_LENGTH_FOR_SEARCH = 2;
    protected View rootView;
    protected AppCompatTextView textViewSearchAddressFragment;
    /**
     * Read from the "extraReqKey" extra in init, and -1 when the extra is absent;
     * onZakaStreetNameClick branches on it.
     */
    private int extraReqKey;

    /*хранить адрес профиля  и города, вызываные с сервера*/
    private ZakaProfileDetail zakaProfileDetail = null;
    /**
     * Stays null until either the launching intent supplies a list or the first successful
     * CityListResponse arrives.
     */
    private ArrayList<ZakaCity> zakaCityList = null;
    private ProfileAddressListAdapter profileAddressListAdapter;
    private StreetNameListAdapter streetNameListAdapter;
    /**
     * While this is -1, amendSearchViewHint and searchStreet do nothing.
     */
    private int selectionCityPosition = -1; /*выбраный город*/
    /**
     * The latest text from the search view, kept so a city change or a retry can send the same
     * query again.
     */
    private String searchStreetText = "";
    private SearchView searchView;
    /**
     * Becomes false when a street request is sent and true only when a successful reply arrives;
     * loadData uses it to resend an unfinished search on retry.
     */
    private boolean isSearchEnd = true;

    public static SearchAddressFragment newInstance() {
        return SearchAddressFragment_.builder().build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_address, menu);
        final MenuItem menuItemAddress = menu.findItem(R.id.action_search_address);
        searchView = (SearchView) menuItemAddress.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView
                .setOnSearchClickListener(view -> setItemsVisibility(menu, menuItemAddress, false));
        searchView.setOnCloseListener(() -> {
            setItemsVisibility(menu, menuItemAddress, true);
            return false;
        });

        SearchView.SearchAutoComplete searchTextView = searchView
                .findViewById(androidx.appcompat.R.id.search_src_text);
        /*change cursor drawable of the search field*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchTextView.setTextCursorDrawable(R.drawable.search_view_cursor);
        } else {
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.search_view_cursor);
            } catch (Exception e) {
                Timber.d(e);
            }
        }
        // Has an effect only if a city is already selected; otherwise the hint is set when the
        // city list reply arrives.
        amendSearchViewHint();
        searchView.setIconified(false);
    }

    /*show/hide all items menu except searchView*/
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * Opens the city picker with the current list and an empty current-city name. When this
     * fragment's tag equals TAG, show uses REQ_SELECTE_CITY_FROM_SEARCH, which routes the result
     * to onResultSelectCity.
     */
    void goCityList() {
        SelectCItyActivity.show(this, zakaCityList, "");
    }

    /**
     * The city is matched by the "cityID" extra when it is present and otherwise by the
     * "extraCity" name; both fall back to position 0 when nothing matches. Logged-in users get a
     * profile request whose reply shows their saved addresses, while guests go straight to the
     * data view.
     */
    void init() {
        extraReqKey = requireActivity().getIntent().getIntExtra("extraReqKey", -1);
        zakaCityList = requireActivity().getIntent().getParcelableArrayListExtra("zakaCityList");
        if (zakaCityList == null) {
            networkService.getCityList();
        } else {
            long cityID = requireActivity().getIntent().getLongExtra("cityID", -1L);
            if (cityID != -1) {
                cityPositionByID(cityID);
            } else {
                cityPositionByName(requireActivity().getIntent().getStringExtra("extraCity"));
            }
        }

        if (networkService.getUserInfo().isLogin()) {
            networkService.getProfileDetail(eventBus);
        } else {
            setDataView();
        }
    }

    @Override
    protected EventBus createEventBus() {
        return new EventBus();
    }

    /**
     * On success, passes the returned "address" extra straight back as this activity's result. Any
     * other result is ignored, so the user stays on the search screen.
     */
    void onResultChange(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            finishActivityForResult((Address) data.getParcelableExtra("address"));
        }
    }

    /**
     * The city list returns the chosen city's id as "cityID".
     */
    void onResultSelectCity(int resultCode, Intent data) {
        /*city was changed*/
        if (resultCode == Activity.RESULT_OK) {
            // A missing id falls back to the city name from this activity's own launching intent,
            // not from the returned data.
            long cityID = data.getLongExtra("cityID", -1L);
            if (cityID != -1) {
                cityPositionByID(cityID);
            } else {
                cityPositionByName(requireActivity().getIntent().getStringExtra("extraCity"));
            }
            // Refreshes the hint and reruns the current query, if it is long enough, so the
            // results match the new city.
            amendSearchViewHint();
            if (searchStreetText.length() >= MIN_LENGTH_FOR_SEARCH) {
                searchStreet();
            }

        }
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        // Empty-view content used before any search; the street reply swaps in a different bundle
        // once a search has returned.
        return new EmptyViewBundle(R.string.searchAddressNoProfileAddress, R.string.searchAddressNull, R.drawable.empty_org_list);
    }

    @Override
    protected void initRecyclerView() {
        // Both adapters are created here and swapped on the same list: profile addresses before a
        // search, street names after one.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.setRefreshing(false);

        profileAddressListAdapter = new ProfileAddressListAdapter(this);
        streetNameListAdapter = new StreetNameListAdapter(this);

        /*change padding*/
        recyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search view never exists.
        setHasOptionsMenu(true);
    }

    /*profile address from server*/
    private void showProfileAddresses() {
        // Requires zakaProfileDetail to be set. Passes the address list and its size, then
        // switches from progress to the data view.
        textViewSearchAddressFragment.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(profileAddressListAdapter);
        profileAddressListAdapter.setData(zakaProfileDetail.getAddresses(), zakaProfileDetail.getAddresses().size());
        setDataView();
    }

    /*streets name from server filter by selected city and query from searchView*/
    private void showFoundedStreet(List<ZakaStreetName> streetNames) {
        // Binds street items with the selected city's name, so selectionCityPosition must point
        // into zakaCityList here.
        textViewSearchAddressFragment.setVisibility(View.GONE);
        recyclerView.setAdapter(streetNameListAdapter);
        streetNameListAdapter.setData(streetNames, streetNames.size(), zakaCityList.get(selectionCityPosition).getName());
        setDataView();
    }

    @Override
    public void loadNextPage() {

    }

    /**
     * Retry path: fetches cities again only if none were ever loaded, and resends the street
     * search only if the last one left isSearchEnd false.
     */
    private void loadData() {
        if (zakaCityList == null) {
            networkService.getCityList();
        }

        /*repeat the street search if the previous one has not finished*/
        if (searchStreetText.length() >= MIN_LENGTH_FOR_SEARCH && !isSearchEnd) {
            searchStreet();
        }
    }

    /*find city position by name*/
    private void cityPositionByName(String cityName) {
        // Linear scan for an exact name match, where the first match wins. For cities [A, B] and
        // name "B" the position becomes 1; an empty or unmatched name gives 0.
        if (!cityName.equals("")) {
            /*find current city */
            for (int i = 0; i <= zakaCityList.size() - 1; i++) {
                if (zakaCityList.get(i).getName().equals(cityName)) {
                    selectionCityPosition = i; /*selected city*/
                    return;
                }
            }
        }

        /*if city not found set first city as a selected*/
        selectionCityPosition = 0;
    }

    /*find city position by ID*/
    private void cityPositionByID(Long ID) {
        // The same scan as by name, but on id. For ids [5, 9] and ID 9 the position becomes 1; -1
        // or an unknown id gives 0.
        if (ID != -1L) {
            /*find current city */
            for (int i = 0; i <= zakaCityList.size() - 1; i++) {
                if (zakaCityList.get(i).getId() == (ID)) {
                    selectionCityPosition = i; /*selected city*/
                    return;
                }
            }
        }

        /*if city not found set first city as a selected*/
        selectionCityPosition = 0;
    }

    /*change text in searchView*/
    private void amendSearchViewHint() {
        if (selectionCityPosition != -1) {
            // Joins the localized hint prefix with the selected city's prepositional name.
            searchView.setQueryHint(requireActivity().getString(R.string.searchAddressHintSearchView) + " " + zakaCityList.get(selectionCityPosition).getPrepositionalName());
        }
    }

    /*getting street from server*/
    private void searchStreet() {
        if (selectionCityPosition != -1) {
            // Marked unfinished before sending, so a failed reply leaves the flag false and a
            // retry resends the query with the selected city's id and the current text.
            isSearchEnd = false;
            networkService.getCityStreetList(zakaCityList.get(selectionCityPosition).getId(), searchStreetText, 0);
        }
    }

    /**
     * Returns the address to the launching activity under "address" and closes it; used for
     * profile picks and for direct street picks.
     */
    private void finishActivityForResult(Address address) {
        Intent intent = new Intent();
        intent.putExtra("address", address);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    @Subscribe
    public void onEvent(final ProfileDetailResponse response) {
        // Status 1 only switches to the data view. Any other status stores the profile, shows its
        // addresses if there are any, and saves the user data through the user info.
        if (response.getStatus() == 1) {
            setDataView();
        } else {
            zakaProfileDetail = response.getResult();
            if (zakaProfileDetail.getAddresses().size() != 0) {
                textViewSearchAddressFragment.setVisibility(View.VISIBLE);
                showProfileAddresses();
            } else {
                textViewSearchAddressFragment.setVisibility(View.GONE);
                setDataView();
            }
            networkService.getUserInfo().saveAllUserData(response.getResult());
        }
    }

    @Subscribe
    public void onEvent(final CityStreetListResponce response) {
        // On status 1, shows the error view and leaves isSearchEnd false, so a retry repeats the
        // search. On success, first swaps the empty-view text to the no-street-found message, so
        // an empty result reads as no match.
        if (response.getStatus() == 1) {
            setErrorView();
        } else {
            isSearchEnd = true;
            initEmptyView(new EmptyViewBundle(R.string.searchAddressNoFoundStreet, R.string.searchAddressNull, R.drawable.empty_org_list));
            showFoundedStreet(response.getResult());
        }
    }

    @Subscribe
    public void onEvent(final CityListResponse response) {
        // On status 1, shows the reply's description in a snackbar unless it is empty or the
        // literal text "null", then shows the error view.
        if (response.getStatus() == 1) {
            if (!TextUtils.isEmpty(response.getDescription()) && !response.getDescription().equals("null")) {
                Utils.showShackbar(requireActivity(), response.getDescription(), rootView);
            }
            setErrorView();
        } else {
            // Fills the list only if none exists yet, so a later reply neither replaces an
            // intent-supplied list nor resets the chosen city.
            if (zakaCityList == null) {
                zakaCityList = new ArrayList<>();
                zakaCityList.addAll(response.getResult());
                long cityID = requireActivity().getIntent().getLongExtra("cityID", -1L);
                if (cityID != -1) {
                    cityPositionByID(cityID);
                } else {
                    cityPositionByName(requireActivity().getIntent().getStringExtra("extraCity"));
                }
                amendSearchViewHint();
            }
        }


    }

    @Override
    protected void onButtonRetryClick() {
        loadData();
    }

    @Override
    public void onProfileAddressClick(ProfileAddress profileAddress) {
        // Logs an analytics event, copies the profile fields into an Address (building goes to
        // housing, flat to houseroom) and returns it at once.
        Amplitude.getInstance().logEvent("save_address");
        Address address = new Address();
        address.setCity(profileAddress.getCity());
        address.setStreet(profileAddress.getStreet());
        address.setHouse(profileAddress.getHouse());
        address.setHousing(profileAddress.getBuilding());
        address.setStructure(profileAddress.getStructure());
        address.setHouseroom(profileAddress.getFlat());

        finishActivityForResult(address);
    }

    @Override
    public void onZakaStreetNameClick(StreetName streetName) {
        // Builds an Address from the selected city and the chosen street. Keys 10 and 696 open
        // ChangeAddressActivity, 668 returns the address at once, and any other key, including -1
        // when the extra was absent, does nothing.
        Address address = new Address();
        address.setCity(zakaCityList.get(selectionCityPosition).getName());
        address.setDomain(zakaCityList.get(selectionCityPosition).getDomain());
        address.setStreet(streetName.getName());

        switch (extraReqKey) {
            case 10:
            case 696:
                ChangeAddressActivity.show(this, zakaCityList, address);
                break;
            case 668:
                finishActivityForResult(address);
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView; the search already runs on each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change is stored, but a request is sent only at two or more characters; deleting
        // below that leaves the last results on screen.
        searchStreetText = newText;

        if (searchStreetText.length() >= MIN_LENGTH_FOR_SEARCH) {
            searchStreet();
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_address;
    }
}
