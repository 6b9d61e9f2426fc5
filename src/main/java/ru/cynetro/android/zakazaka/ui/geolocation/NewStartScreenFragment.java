/*
 * Shows a logged-in user's saved addresses on a start screen and offers two ways to pick a new
 * one: automatically on the geolocation map, or by hand through city selection. init fills the
 * list from the cached addresses first, then asks networkService for profile details; the
 * ProfileDetailResponse handler stores the result in user info and the cache and refills the
 * adapter. Both button paths store an OpenAction in a field and check runtime permissions, and
 * runOpenAction then switches on that field. Tapping a saved address copies it into user info and
 * opens the main screen. Deleting an address removes it from the cache and the list before the
 * server call, and a successful response reloads the list.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.amplitude.api.Amplitude;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaAddress;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveAddressResponse;
import ru.cynetro.android.zakazaka.ui.MainActivity;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.DividerItemDecoration;
import ru.cynetro.android.zakazaka.ui.geolocation.adapters.StartScreenAddressListAdapter;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;
import ru.cynetro.android.zakazaka.ui.geolocation.model.OpenAction;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.ProfileAddress;

public class NewStartScreenFragment extends ParentListProgressFragment implements StartScreenAddressListAdapter.OnStartScreenAddressClickListener {
    public static final String TAG = "NewStartScreenFragment";
    public static final int LIMIT_ADDRESS_ON_START_SCREEN = 5;
    private StartScreenAddressListAdapter startScreenAddressListAdapter;
    /**
     * Set by checkPermission from clickAuto or clickHand and read by runOpenAction, so it stays
     * null until one of those paths has run.
     */
    private OpenAction openAction = null;
    /**
     * Request code passed to ActivityCompat.requestPermissions in checkPermission, so the
     * permission result comes back under this code.
     */
    public static final int MY_PERMISSIONS_REQUEST = 205;

    /**
     * Returns the generated subclass NewStartScreenFragment_, which sets networkService, binds the
     * buttons and calls init; an instance of this base class alone would have none of that.
     */
    public static NewStartScreenFragment newInstance() {
        return NewStartScreenFragment_.builder().build();
    }

    @Override
    protected void onButtonRetryClick() {
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.startScreenEmptyTitle, R.string.startScreenEmptyMessage, R.drawable.empty_address_start_screen);
    }

    @Override
    public void loadNextPage() {

    }

    @Override
    protected void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), 1, true));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.setRefreshing(false);
        // The adapter gets this fragment as its listener, so row taps and delete taps arrive at
        // onStartScreenAddressClick and onDelAddressClick.
        startScreenAddressListAdapter = new StartScreenAddressListAdapter(this);
        recyclerView.setAdapter(startScreenAddressListAdapter);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        // Always false: the whole address list comes from one profile response, so there is
        // nothing to page in, which matches the empty loadNextPage.
        return false;
    }

    void clickAuto() {
        // The event is logged before the permission check, so the click is counted even when
        // permissions are requested instead of the screen opening.
        Amplitude.getInstance().logEvent("auto_address");
        checkPermission(OpenAction.OPEN_GEOLOCATION_MAP);
    }

    void clickHand() {
        Amplitude.getInstance().logEvent("hand_address");
        checkPermission(OpenAction.OPEN_SELECT_CITY);
    }

    /**
     * Called from onViewChanged in the generated subclass once the views are bound; setDataView
     * runs before the list is loaded.
     */
    void init() {
        setDataView();
        getAddressList();
    }

    private void getAddressList() {
        // A guest sends no request, and the list keeps whatever the adapter already holds.
        if (networkService.getUserInfo().isLogin()) {
            List<ZakaAddress> addressList = networkService.getCache().getAddressList();
            // Cached addresses are shown at once so the list is filled while the profile request
            // is running; an empty cache leaves the adapter untouched, and the network refresh
            // runs either way.
            if (!addressList.isEmpty()) {
                startScreenAddressListAdapter.setData(addressList, addressList.size());
            }
            // The answer comes back on eventBus as a ProfileDetailResponse and is handled by
            // onEvent below.
            networkService.getProfileDetail(eventBus);
        }
    }

    /**
     * Reached from onActivityResult for request code 669; on RESULT_OK the Parcelable "address"
     * extra opens the map at that address, and any other result code, such as a cancel, does
     * nothing.
     */
    void onResultSearch(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Address address = data.getParcelableExtra("address");
            GeolocationMapActivity.show(requireActivity(), address);
        }
    }

    @Subscribe
    public void onEvent(ProfileDetailResponse response) {
        // Status 0 counts as success; any other status leaves user data, the cache and the list
        // unchanged.
        if (response.getStatus() == 0) {
            networkService.getUserInfo().saveAllUserData(response.getResult());
            // The cache is updated before the adapter, so a later getAddressList, for example
            // after a delete, starts from these fresh addresses.
            networkService.getCache().saveAddressList(response.getResult().getAddresses());
            startScreenAddressListAdapter.setData(response.getResult().getAddresses(), response.getResult().getAddresses().size());
        }
    }

    @Subscribe
    public void onEvent(RemoveAddressResponse response) {
        if (response.getStatus() == 0) {
            // The list is reloaded rather than edited, because onDelAddressClick has already
            // removed the row locally; this redraws from the cache and then refreshes from the
            // server.
            getAddressList();
        }
    }

    @Override
    public void onStartScreenAddressClick(ProfileAddress address) {
        Amplitude.getInstance().logEvent("save_address");

        // The coordinates are saved separately from the Address built below, which has no
        // coordinate field set here.
        networkService.getUserInfo().saveCoord(address.getCoord());

        Address addr = new Address();
        // The domain comes from the current user info, not from the tapped address; getBuilding
        // maps to housing and getFlat maps to houseroom.
        addr.setDomain(networkService.getUserInfo().getDomain());
        addr.setCity(address.getCity());
        addr.setStreet(address.getStreet());
        addr.setHouse(address.getHouse());
        addr.setHousing(address.getBuilding());
        addr.setStructure(address.getStructure());
        addr.setHouseroom(address.getFlat());

        networkService.getUserInfo().saveUserAddress(addr);
        // The hosting activity is finished after MainActivity starts, so Back from the main screen
        // doesn't return to this start screen.
        MainActivity.show(requireActivity());
        // finishAfterTransition exists only from API 21, so older devices use a plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().finishAfterTransition();
        } else {
            requireActivity().finish();
        }
    }

    @Override
    public void onDelAddressClick(ProfileAddress address) {
        // The cache and the adapter are updated before the server call, so the row disappears at
        // once; a successful RemoveAddressResponse then triggers a full reload.
        networkService.getCache().removeAddress(address.getId());
        startScreenAddressListAdapter.removeItemById(address);
        networkService.removeAddress(address.getId());
    }

    private void checkPermission(OpenAction openAction) {
        // Stored before any check so that runOpenAction knows which screen to open.
        this.openAction = openAction;
        //если API<23, то просто открываем
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three permissions must be granted; if any one is missing, all three are
            // requested together under MY_PERMISSIONS_REQUEST, and nothing is opened from this
            // call.
            if (
                    (requireActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) ||
                            (requireActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ||
                            (requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ) {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
            } else {
                // Permission has already been granted
                runOpenAction();
            }
        } else {
            runOpenAction();
        }
    }

    void runOpenAction() {
        // OPEN_GEOLOCATION_MAP opens the map with no address, and OPEN_SELECT_CITY opens city
        // selection from this fragment with null and an empty string; any other value opens
        // nothing.
        switch (openAction) {
            case OPEN_GEOLOCATION_MAP:
                GeolocationMapActivity.show(requireActivity(), null);
                break;
            case OPEN_SELECT_CITY:
                SelectCItyActivity.show(this, null, "");
                break;
        }
    }

    @Override
    public int getLayoutId() {
        // This is the same layout that NewStartScreenFragment_ inflates when the base returns no
        // view.
        return R.layout.fragment_new_start_screen;
    }
}
