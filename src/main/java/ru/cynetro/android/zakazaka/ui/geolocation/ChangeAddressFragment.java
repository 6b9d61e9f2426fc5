/*
 * Lets the user edit an address. It reads the address and an optional city list from the host
 * activity's intent, fills five edit fields and sets the title. On confirm it writes the fields
 * back into the Address and returns it with RESULT_OK. If no city list was passed, it asks the
 * network service for one and stores it when a CityListResponse event arrives. The search button
 * passes that list, plus a city id resolved by name, to SearchAddressActivity.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;
import ru.cynetro.android.zakazaka.io.rest.responses.CityListResponse;
import ru.cynetro.android.zakazaka.ui.ParentFragment;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * пользователь меняет указанный адрес
 */
public class ChangeAddressFragment extends ParentFragment {

    public static final String TAG = "ChangeAddressFragment";

    protected View rootView;

    protected AppCompatEditText editTextChangeAddressStreet;

    protected AppCompatEditText editTextChangeAddressHouse;

    protected AppCompatEditText editTextChangeAddressHousing;

    protected AppCompatEditText editTextChangeAddressStructure;

    protected AppCompatEditText editTextChangeAddressHouseroom;
    /**
     * заполняем полученным адресом
     */
    private Address address;
    /**
     * список городов, если null, то качаем сами
     */
    private ArrayList<ZakaCity> zakaCityList = null;
    
    /**
     * Returns the ChangeAddressFragment_ subclass, which binds the views and wires the clicks.
     */
    public static ChangeAddressFragment newInstance() {
        return ChangeAddressFragment_.builder().build();
    }

    /**
     * address must already be set by init. The city id comes from the address's city name, falling
     * back to the default in getCityIDByName.
     */
    void goChangeAddress() {

        SearchAddressActivity.show(this,
                zakaCityList,
                getCityIDByName(address.getCity()));
    }

    void onResultChange(int resultCode, Intent data) {
        // Only RESULT_OK replaces the address and refreshes the fields. A cancelled result keeps
        // the current values.
        if (resultCode == Activity.RESULT_OK) {
            this.address = (Address) data.getParcelableExtra("address");
            updateEditTextAndToolbarTitle();
        }
    }

    void init() {

        // Reads the same keys ChangeAddressActivity_ injects. Called from onViewChanged after the
        // edit fields are bound.
        Intent intent = requireActivity().getIntent();
        address = intent.getParcelableExtra("address");
        zakaCityList = intent.getParcelableArrayListExtra("zakaCityList");

        // With no list from the intent, the list is fetched. It arrives asynchronously through
        // onEvent, and until then city lookups use the default id.
        if (zakaCityList == null) {
            networkService.getCityList();
        }

        updateEditTextAndToolbarTitle();
    }


    /**
     * находим ID города для установки SearchAddressFragment в правильное место
     *
     * @param city название города
     * @return id города
     */
    private long getCityIDByName(String city) {
        // Default id used when the city is empty, the list is null or no name matches. The first
        // exact, case-sensitive name match wins. For example, city "A" absent from the list
        // returns 102.
        long startID = 102;
        if (!TextUtils.isEmpty(city) && zakaCityList != null) {
            for (ZakaCity zakaCity : zakaCityList) {
                if (zakaCity.getName().equals(city)) {
                    startID = zakaCity.getId();
                    break;
                }
            }
        }
        return startID;
    }

    /**
     * получаем ответ с сервера
     *
     * @param response CityListResponse
     */
    @Subscribe
    public void onEvent(CityListResponse response) {
        // A response is ignored once a list exists, from the intent or an earlier event. Status 1
        // shows a snackbar and leaves the list null.
        if (zakaCityList == null) {
            if (response.getStatus() == 1) {
                Utils.showShackbar(requireActivity(), "Ошибка загрузки городов", rootView);
            } else {
                zakaCityList = new ArrayList<ZakaCity>();
                zakaCityList.addAll(response.getResult());
            }
        }
    }

    /**
     * заполнить адрес актуальными данными
     */
    private void updateEditTextAndToolbarTitle() {

        editTextChangeAddressStreet.setText(address.getStreet());
        editTextChangeAddressHouse.setText(address.getHouse());
        editTextChangeAddressHousing.setText(address.getHousing());
        editTextChangeAddressStructure.setText(address.getStructure());
        editTextChangeAddressHouseroom.setText(address.getHouseroom());

        // The title is the change-address string, then ": ", then the current city.
        requireActivity().setTitle(getString(R.string.changeAddressTitle) + ": " + address.getCity());

        // Puts the cursor at the end of the house text.
        editTextChangeAddressHouse.setSelection(editTextChangeAddressHouse.getText().length());
    }

    void buttonChangeAddressYesGo() {

        // Mutates the same Address instance read from the intent or result, then returns it under
        // "address" and finishes the host activity.
        address.setStreet(editTextChangeAddressStreet.getText().toString());
        address.setHouse(editTextChangeAddressHouse.getText().toString());
        address.setHousing(editTextChangeAddressHousing.getText().toString());
        address.setStructure(editTextChangeAddressStructure.getText().toString());
        address.setHouseroom(editTextChangeAddressHouseroom.getText().toString());

        Intent returnIntent = new Intent();
        returnIntent.putExtra("address", address);
        requireActivity().setResult(Activity.RESULT_OK, returnIntent);
        requireActivity().finish();
    }
    
}
