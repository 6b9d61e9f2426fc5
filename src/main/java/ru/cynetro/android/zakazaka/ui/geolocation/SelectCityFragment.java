/*
 * Lets the user pick a city from a list and returns its id to the calling activity. In the address
 * mode chosen by the intent's extraReqKey, it instead works out the user's city and hands off to
 * address search. init reads the intent extras and either uses a city list passed in or asks
 * networkService for one; the answers come back as event bus events handled by the two onEvent
 * methods. A city-by-IP answer that arrives before the list is parked in pendingCityByIP and
 * replayed once the list loads. selectionCityPosition ties the matched or clicked city to an index
 * in zakaCityList, which startDialog and goSearchAddress read.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;
import ru.cynetro.android.zakazaka.io.rest.responses.CityByIPResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CityListResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.SpacesItemDecoration;
import ru.cynetro.android.zakazaka.ui.geolocation.adapters.CityListAdapter;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;
import ru.cynetro.android.zakazaka.ui.model.City;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.utils.Utils;

public class SelectCityFragment extends ParentListProgressFragment implements CityListAdapter.OnCityClickListener {
    private CityListAdapter cityListAdapter;
    /**
     * The city and region markers are searched for in the city-by-IP text, and the value is read
     * from just past the marker up to the next single quote.
     */
    private static final String forSearchCity = "city:'";
    private static final String forSearchRegion = "region:'";
    /**
     * Null until a list comes from the intent or from CityListResponse; several handlers treat
     * null as "list not loaded yet".
     */
    private ArrayList<ZakaCity> zakaCityList = null;
    /**
     * Index into zakaCityList of the matched city, or -1 when none matched. cityPositionByName
     * sets it only on a match, so a lookup that finds nothing keeps the earlier value.
     */
    private int selectionCityPosition = -1;
    /**
     * Holds a status-0 city-by-IP answer that arrived while zakaCityList was still null, until the
     * list response replays it.
     */
    private CityByIPResponse pendingCityByIP = null;
    private int extraReqKey; //Если = 669, то делаем поиск адреса
    protected View rootView;


    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.errorViewInternetErrorTitle, R.string.errorViewInternetErrorDescription, R.drawable.empty_list);
    }

    /**
     * Runs once the views are bound. With no list in the intent, it shows progress and requests
     * one; otherwise it fills the adapter at once. In address mode with a city name extra, it
     * matches that name and asks the user to confirm. With no name, it asks for the city by IP,
     * and that answer drives the dialog later. Other modes just show the list.
     */
    void init() {
        extraReqKey = getActivity().getIntent().getIntExtra("extraReqKey", -1);
        String extraCity = getActivity().getIntent().getStringExtra("extraCity");
        zakaCityList = getActivity().getIntent().getParcelableArrayListExtra("zakaCityList");
        if (zakaCityList == null) {
            setProgressView();
            networkService.getCityList();
        } else {
            cityListAdapter.setData(zakaCityList, zakaCityList.size());
        }
        if (extraReqKey == SelectCItyActivity.REQ_SELECTE_CITY_FROM_MAP) {
            if (extraCity == null || extraCity.equals("")) {
                networkService.getMyCityByIP();
            } else {
                cityPositionByName(extraCity);
                startDialog();
            }
        } else {
            setDataView();
        }
    }

    /**
     * Sets up a vertical list with spacing between rows and creates the adapter with this fragment
     * as its click listener; init calls cityListAdapter.setData, so the adapter must exist before
     * init runs.
     */
    @Override
    protected void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity().getResources()
                .getDimensionPixelSize(R.dimen.dividerHeightInCardList)));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.setRefreshing(false);
        //create adapter
        cityListAdapter = new CityListAdapter(this);
        //set adapter
        recyclerView.setAdapter(cityListAdapter);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    /**
     * Left empty: the adapter's total is set to the list size, so it never reports needing more
     * items.
     */
    @Override
    public void loadNextPage() {

    }

    /**
     * On RESULT_OK with data, the address from the search screen is passed on as this activity's
     * result. In every case the activity then closes, using the exit transition on API 21 and up.
     */
    void onResultSearch(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent resultIntent = new Intent();
            Address address = data.getParcelableExtra("address");
            resultIntent.putExtra("address", address);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        }
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                getActivity().finishAfterTransition();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * With no matched city, it just shows the list. Otherwise it asks, in a dialog that cannot be
     * dismissed, whether the matched city is the user's: yes opens address search, and no shows
     * the list so the user can pick one.
     */
    private void startDialog() {
        if (selectionCityPosition == -1) {
            setDataView();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .content(getActivity().getString(R.string.searchAddressDialogYouCity) +
                            zakaCityList.get(selectionCityPosition).getName() +
                            getActivity().getString(R.string.searchAddressDialogQuestionMark))
                    .positiveText(getActivity().getString(R.string.searchAddressDialogPositive))
                    .negativeText(getActivity().getString(R.string.searchAddressDialogNegetive))
                    .onPositive((dialog, which) -> {
                        goSearchAddress();
                    })
                    .onNegative((dialog, which) -> setDataView())
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Opens address search with the whole list and the id of the city at selectionCityPosition,
     * which must be a valid index by now.
     */
    private void goSearchAddress() {
        SearchAddressActivity.show(this, zakaCityList, zakaCityList.get(selectionCityPosition).getId());
    }

    /**
     * Linear scan for an exact, case-sensitive name match, where the first match wins; an empty
     * name or no match leaves selectionCityPosition unchanged.
     */
    private void cityPositionByName(String cityName) {
        if (!cityName.equals("")) {
            for (int i = 0; i <= zakaCityList.size() - 1; i++) {
                if (zakaCityList.get(i).getName().equals(cityName)) {
                    selectionCityPosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Returns the text between searchString and the next single quote after it, or an empty string
     * when searchString is absent. For example, for "x city:'Abc' y" with "city:'", the marker is
     * at 2, the value starts at 8, the next quote is at 11, and the result is "Abc".
     */
    private String parseString(String json, String searchString) {
        int idxCityStart = json.indexOf(searchString);
        if (idxCityStart != -1) {
            int cityStart = idxCityStart + searchString.length();
            return json.substring(cityStart, json.indexOf("'", cityStart));
        } else {
            return "";
        }
    }

    /**
     * Only status 0 is acted on. If the list is not loaded yet, the answer is parked. Otherwise it
     * matches the city name in the answer, falls back to the region name when the city is not
     * found, then starts the dialog, which shows the list when nothing matched.
     */
    @Subscribe
    public void onEvent(CityByIPResponse response) {
        if (response.getStatus() == 0) {
            if (zakaCityList == null) {
                pendingCityByIP = response;
                return;
            }
            String myCityJson = response.getCityByIP();
            String myCity = parseString(myCityJson, forSearchCity);
            cityPositionByName(myCity);
            if (selectionCityPosition == -1) {
                myCity = parseString(myCityJson, forSearchRegion);
                cityPositionByName(myCity);
            }
            startDialog();
        }
    }

    /**
     * Ignored once a list exists. Status 1 is a failure: it shows the description in a snackbar
     * unless that is empty or the literal text "null", then shows the error view. Any other status
     * stores and shows the result, then replays a parked city-by-IP answer.
     */
    @Subscribe
    public void onEvent(CityListResponse response) {
        if (zakaCityList == null) {
            if (response.getStatus() == 1) {
                if (!TextUtils.isEmpty(response.getDescription())
                        && !response.getDescription().equals("null")) {
                    Utils.showShackbar(getActivity(), response.getDescription(), rootView);
                }
                setErrorView();
            } else {
                zakaCityList = new ArrayList<>();
                zakaCityList.addAll(response.getResult());
                cityListAdapter.setData(zakaCityList, zakaCityList.size());
                setDataView();
                if (pendingCityByIP != null) {
                    // The field is cleared before the replay so the parked answer is handled only
                    // once.
                    CityByIPResponse pending = pendingCityByIP;
                    pendingCityByIP = null;
                    onEvent(pending);
                }
            }
        }
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return cityListAdapter.isNeedMoreItems();
    }

    @Override
    protected void onButtonRetryClick() {
        // Retry asks for the city by IP again only in address mode. The list is
        // fetched again only while it is missing.
        if (extraReqKey == SelectCItyActivity.REQ_SELECTE_CITY_FROM_MAP) {
            networkService.getMyCityByIP();
        }
        if (zakaCityList == null) {
            networkService.getCityList();
        }
    }

    /**
     * Records the clicked city's index by matching its name. In address mode it then opens address
     * search for that city; otherwise it returns the city's id under cityID and closes the
     * activity.
     */
    @Override
    public void onCityClick(City city) {
        cityPositionByName(city.getName());
        if (extraReqKey == SelectCItyActivity.REQ_SELECTE_CITY_FROM_MAP) {
            goSearchAddress();
        } else {
            Intent intent = new Intent();
            intent.putExtra("cityID", city.getId());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_city;
    }
}
