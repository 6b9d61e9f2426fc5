/*
 * Lets the user choose an address by moving a map, using the device location, a list of served
 * cities and a geocoding service. init starts the city list and profile requests, then either
 * geocodes an address passed in the host intent or checks the location providers; onResume
 * registers for location updates and onPause removes them. Once a location reading and the city
 * list are both present, showMe centres the camera, and each time the camera stops its centre is
 * sent for reverse geocoding. The GeopositionResponse handler matches the result against the city
 * list, falling back to a city-detect request, and getAddressFromResponse fills temporaryAddress,
 * the text views and the flipper state. geoKey, geopositionResponse, temporaryAddress and the
 * firstShow and isNeedGeocoding flags are shared between these steps, so requests and their
 * response events must pair up in order.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileDetail;
import ru.cynetro.android.zakazaka.io.rest.model.geoposition.AdministrativeArea;
import ru.cynetro.android.zakazaka.io.rest.model.geoposition.GeoObject;
import ru.cynetro.android.zakazaka.io.rest.model.geoposition.Item;
import ru.cynetro.android.zakazaka.io.rest.model.geoposition.Locality;
import ru.cynetro.android.zakazaka.io.rest.model.geoposition.SubAdministrativeArea;
import ru.cynetro.android.zakazaka.io.rest.responses.CityDetectResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CityListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.DeviceInstallResponce;
import ru.cynetro.android.zakazaka.io.rest.responses.GeopositionResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.ui.ParentFragment;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;
import ru.cynetro.android.zakazaka.utils.DeviceUuidFactory;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * Фрагмент с картой
 */

@EFragment
public class GeolocationMapFragment extends ParentFragment implements OnMapReadyCallback, LocationListener {

    // ###################################################################################################################################
    // Переменные, постоянные величины
    // ###################################################################################################################################

    public static final String TAG = "GeolocationMapFragment";

    //Координаты нулевого километра
    public static final String MOSCOW_ZERO_KM_LAT = "55.7557548";
    public static final String MOSCOW_ZERO_KM_LNG = "37.6179174";

    //Обновлять местоположение не чаще чем (метры)
    final public int UPDATE_DISTANCE_INTERVAL = 10;
    //Одна секунда
    private final int ONE_SECOND = 1000;
    //Обновлять местоположение не чаще чем (секунды)
    final public int UPDATE_TIME_INTERVAL = 10 * ONE_SECOND;

    /**
     * Request code used when the no-GPS dialog opens the system location settings screen with
     * startActivityForResult.
     */
    public static final int REQ_GPS_SETTINGS = 671;
    /**
     * Request code for the runtime location permission request; the request is made through the
     * host activity, so its answer is delivered there.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 201;

    //Коды презапросов по типу
    private final int GEOCODING_COORD_TO_ADDRESS = 1;
    /**
     * All geocoding answers arrive as the same GeopositionResponse event, so geoKey records which
     * of these two kinds was sent last and decides how the next response is read.
     */
    private final int GEOCODING_ADDRESS_TO_COORD = 2;

    //Intent keys
    public static final String INTENT_KEY_ZAKA_CITY_LIST = "zakaCityList";
    public static final String INTENT_KEY_CITY_ID = "cityID";
    /**
     * Key for an Address parcelable, read both from the host activity's starting intent and from
     * the results of the search and change screens.
     */
    public static final String INTENT_KEY_ADDRESS = "address";

    //States
    //Первоначальный запуск с поиском местоположения
    public static final int VIEW_WE_LOOKING_YOU = 0;
    //Адрес найден, показываем его и кнопку
    public static final int VIEW_ADDRESS_AND_BUTTON = 1;
    //В случае ошибки, например, нет GPS
    public static final int VIEW_NO_GPS = 2;
    //Не работаем в этой области
    public static final int VIEW_WE_NOT_WORK_THIS_AREA = 3;
    //При ошибке получении данных о городах
    public static final int VIEW_ERROR_GET_CITY = 4;
    //При ошибки найти адресс (например сервер не вернул или геокодер)
    public static final int VIEW_ERROR_GEOCODING = 5;
    //При ошибки гугл сервисов
    public static final int VIEW_ERROR_NO_GOOGLE_PLAY = 6;

    /**
     * The VIEW_ constants are used as child indices of this flipper, so the order of its children
     * in the layout has to match them.
     */
    @ViewById(R.id.viewFlipperGeolocationMap)
    protected ViewFlipper viewFlipperGeolocationMap;

    @ViewById(R.id.imageViewGeolocationMapMarker)
    protected AppCompatImageView imageViewGeolocationMapMarker;

    @ViewById(R.id.textViewGeolocationMapCity)
    protected AppCompatTextView textViewGeolocationMapCity;

    @ViewById(R.id.textViewGeolocationMapAddress)
    protected AppCompatTextView textViewGeolocationMapAddress;

    protected View rootView;

    //Первоначальнвй запуск с определением местоположения
    private boolean firstShow = true;

    //При поиске нашего местоположения
    private Double thisLatitude = null;
    /**
     * Both coordinates stay null until onLocationChanged delivers a reading; isAllDownload checks
     * them because showMe and distance unbox them.
     */
    private Double thisLongitude = null;

    //Мои данные с сервера
    private ZakaProfileDetail zakaProfileDetail = null;

    //Список городов нашего проекта
    private ArrayList<ZakaCity> zakaCityList = null;

    //Вспомогательные переменные для геокодинга
    private boolean isNeedGeocoding = false;
    /**
     * Address being assembled from geocoding results and user edits; it is created once and never
     * replaced, and goRestrauntsList saves it as the user's address.
     */
    private Address temporaryAddress = new Address();

    //Нажата кнопка найти меня
    private boolean isFindMe = false;

    //Вспомогательные переменная, что мы задали вопрос о разпешении
    private boolean isHaveQuestion = false;

    //Тип текущего запроса геокодинга
    private int geoKey;

    //Последний ответ сервера о геокодинге
    private GeopositionResponse geopositionResponse = null;

    //Диалог ожидания регистрации устройства
    private MaterialDialog waitDialog = null;

    /**
     * Get new instance of fragment
     *
     * @return fragment
     */
    public static GeolocationMapFragment newInstance() {
        // GeolocationMapFragment_ is the subclass generated by AndroidAnnotations for @EFragment;
        // building through it is what makes the @ViewById, @Click and @AfterViews members work.
        return GeolocationMapFragment_.builder().build();
    }

    // ###################################################################################################################################
    // Методы жизненного цикла фрагмента
    // ###################################################################################################################################

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here by hand; the generated subclass binds the @ViewById fields
        // and runs init once this view has been created.
        View view = inflater.inflate(R.layout.fragment_geolocation_map, container, false);
        // Looks up the map fragment added by inflating this layout; if it is not found or Play
        // services are missing, onMapReady never runs and googleMap stays null.
        initMap();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Play services are checked again on every resume, so the marker and error state follow
        // their current availability.
        initOther();

        // Registration here is paired with removeUpdates in onPause, so updates only arrive while
        // the fragment is resumed.
        startLocationManager();
    }

    /**
     * On API 23 and later the permission is requested only when neither location permission is
     * held; once one is held, a pending find-me press is completed and both available providers
     * are registered with the 10 second and 10 metre limits. Below API 23 the providers are
     * registered directly, since permissions are granted at install there.
     */
    void startLocationManager() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && requireActivity().checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Check Permissions Now
                if (!isHaveQuestion) {

                    // The flag is set before asking so the resume that follows the permission
                    // dialog does not ask again; it is never reset, so this path asks at most once
                    // per fragment instance, while findMe can still ask again.
                    isHaveQuestion = true;

                    ActivityCompat.requestPermissions(requireActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
            } else {
                // permission has been granted, continue as usual
                if (isFindMe) {
                    isFindMe = false;
                    // isFindMe is true here only when the button was pressed while permission was
                    // missing, so the granted permission now resumes that search.
                    viewFlipperGeolocationMap.setDisplayedChild(VIEW_WE_LOOKING_YOU);

                    // The dialog appears only when the device has both providers and both are
                    // disabled; a device lacking one of them never gets the dialog from this
                    // check.
                    if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                            !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                            !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        showNoGPSDialog();
                    } else {

                        // If the city list or a reading is still missing, showMe is called later
                        // from the CityListResponse handler or from onLocationChanged.
                        if (isAllDownload()) {
                            showMe();
                        }

                    }
                }
                {
                    // Register the listener with the Location Manager to receive location updates

                    if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                        // Each provider is registered only if the device has it, because
                        // requesting updates from an unknown provider throws
                        // IllegalArgumentException; this block runs whether or not a find-me press
                        // was pending.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, this);
                    }

                    if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                        locationManager
                                .requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_TIME_INTERVAL,
                                        UPDATE_DISTANCE_INTERVAL, this);
                    }
                }
            }
        } else {
            // Register the listener with the Location Manager to receive location updates
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                // Same registration as the API 23 branch, without a runtime permission check.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, this);
            }

            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager
                        .requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_TIME_INTERVAL,
                                UPDATE_DISTANCE_INTERVAL, this);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // stop receiving location updates whenever the activity becomes invisible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Updates are removed when either permission is held, which matches the condition
            // under which startLocationManager registered them.
            if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED || requireActivity().checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
            }

        } else {
            locationManager.removeUpdates(this);
        }

    }

    //Карта уже нам доступна, можно начать с ней работать
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // googleMap is null until this callback; showMe and the address-to-coordinate branch check
        // for that before moving the camera.
        this.googleMap = googleMap;
        // The saved coordinate is parsed from the same "latitude,longitude" string that
        // goRestrauntsList writes, and the map opens on it at zoom 17.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Utils.stringToLatLng(networkService.getUserInfo().getCoord()), 17));

        // Every time the camera stops, its centre point is reverse geocoded, so dragging the map
        // changes the address shown.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                final LatLng latLng1 = googleMap.getCameraPosition().target;
                // No geocoding starts before the city list has loaded, because matching the result
                // in isRightCity walks zakaCityList.
                if (zakaCityList != null) {
                    // isNeedGeocoding starts false, so the first stop after the initial camera
                    // move only arms it; showMe and the address-to-coordinate branch set it true
                    // before their own moves so the following stop is geocoded.
                    if (isNeedGeocoding) {
                        // The query puts longitude first, separated by a space: a camera centre at
                        // 55.75, 37.61 sends "37.61 55.75".
                        geocodingCoordToAddress(latLng1.longitude + " " + latLng1.latitude);
                    } else {
                        isNeedGeocoding = true;
                    }
                }
            }
        });

    }

    /**
     * When Play services are unavailable, the dialog from GoogleApiAvailability is shown instead
     * of requesting the map, and initOther later switches the flipper to the Play services error
     * state.
     */
    private void initMap() {

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int isGooglePlay = availability.isGooglePlayServicesAvailable(requireActivity());

        // isGooglePlay holds a ConnectionResult code, and any value other than SUCCESS counts as
        // unavailable.
        if (isGooglePlay != ConnectionResult.SUCCESS) {

            Dialog errorDialog = availability.getErrorDialog(requireActivity(),
                    isGooglePlay, 1122);
            errorDialog.show();

        } else {
            // The map is a child fragment with id map, so it is looked up in the child fragment
            // manager rather than the activity's.
            SupportMapFragment txtVwMap = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);

            if (txtVwMap != null) {
                txtVwMap.getMapAsync(this);
            }
        }
    }

    /**
     * Hides the centre marker and shows the Play services error child when the services are
     * unavailable, and restores the marker otherwise.
     */
    private void initOther() {

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int isGooglePlay = availability.isGooglePlayServicesAvailable(requireActivity());

        if (isGooglePlay != ConnectionResult.SUCCESS) {
            imageViewGeolocationMapMarker.setVisibility(View.GONE);
            viewFlipperGeolocationMap.setDisplayedChild(VIEW_ERROR_NO_GOOGLE_PLAY);
        } else {
            imageViewGeolocationMapMarker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after view injection and before onResume, so locationManager is set here before
     * startLocationManager first uses it.
     */
    @AfterViews
    void init() {

        MyApplication.facebookEvent("Map");

        //Для отслеживания сессий
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory();

        // Passes the stored user city to MyApplication under the property name Map_City.
        MyApplication.get(requireContext()).setNotifyProperty("Map_City", networkService.getUserInfo().getUserCity());

        // The device is registered only when no device id is stored yet; the answer comes back as
        // a DeviceInstallResponce event.
        if (TextUtils.isEmpty(networkService.getUserInfo().getDeviceId())) {
            networkService.deviceInstall(deviceUuidFactory.getDeviceUuid().toString());
        }


        // The marker starts with the not-found image; getAddressFromResponse is the only place
        // that switches it to the found image.
        imageViewGeolocationMapMarker
                .setImageResource(R.drawable.ic_marker_not_found);

        locationManager = (LocationManager) requireActivity()
                .getSystemService(Context.LOCATION_SERVICE);

        //Подгружаем список городов
        networkService.getCityList();

        // The city list has just been requested above; the profile, whose saved addresses showMe
        // uses, is requested only for a logged-in user, and both answers arrive as events handled
        // below.
        if (networkService.getUserInfo().isLogin()) {
            networkService.getProfileDetail(eventBus);
        }


        // An address handed in by the host activity is geocoded to coordinates straight away, and
        // in that case the provider check is skipped.
        final Address address = requireActivity().getIntent().getParcelableExtra(INTENT_KEY_ADDRESS);
        if (address != null) {
            getCangedAddress(address);
        } else {
            detectGPS(false);
        }

    }

    /**
     * Logs whether location is available; when both providers exist and are off, the first app
     * start gets the settings dialog and later starts switch to the no-GPS state unless isSilent
     * is set. The first-start flag is saved at the end of every call, after it has been read.
     */
    void detectGPS(boolean isSilent) {
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            networkService.addEvent("action_geolocation_off");
            Amplitude.getInstance().logEvent("action_geolocation_off");

            if (networkService.getUserInfo().isFirstStart()) {
                showNoGPSDialog();
            } else {
                if (!isSilent) {
                    viewFlipperGeolocationMap
                            .setDisplayedChild(VIEW_NO_GPS);
                }

            }
        } else {
            networkService.addEvent("action_geolocation_on");
            Amplitude.getInstance().logEvent("action_geolocation_on");
        }

        // Первый запуск приложения запущен, сохраняем
        networkService.getUserInfo().saveIsFirstStart();
    }

    /**
     * Each call builds a new EventBus instance rather than using EventBus.getDefault(), so it
     * shares no subscribers with the default bus.
     */
    @Override
    protected EventBus createEventBus() {
        //Дочерний евент бас
        return new EventBus();
    }

    // ###################################################################################################################################
    // Методы для работы с событиями
    // ###################################################################################################################################

    @Click(R.id.buttonGeolocationMapFindMe)
    void findMe() {

        // Set before the permission check so that, if permission has to be requested, the next
        // onResume finishes the search in startLocationManager.
        isFindMe = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && requireActivity().checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Check Permissions Now
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                /// permission has been granted, continue as usual
                viewFlipperGeolocationMap.setDisplayedChild(VIEW_WE_LOOKING_YOU);

                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                        !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                        !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    showNoGPSDialog();
                } else {
                    // Found now, so the next resume does not centre on the location again.
                    isFindMe = false;

                    // If the reading or the city list is not ready yet, the view stays on the
                    // searching state until CityListResponse, or onLocationChanged while firstShow
                    // is true, calls showMe.
                    if (isAllDownload()) {
                        showMe();
                    }

                }
            }
        } else {
            viewFlipperGeolocationMap.setDisplayedChild(VIEW_WE_LOOKING_YOU);

            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                    !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                    !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                showNoGPSDialog();
            } else {

                if (isAllDownload()) {
                    showMe();
                }
            }
        }
    }

    /**
     * Opens city selection with the current city; onResultSearch reads an Address from such a
     * result and geocodes it.
     */
    @Click(R.id.textViewGeolocationMapAddress)
    void goSearchAddress() {
        SelectCItyActivity.show(this, zakaCityList, temporaryAddress.getCity());
    }

    /**
     * Opens the address editor with the whole current address; onResultChange handles its result
     * the same way as a search result.
     */
    @Click(R.id.imageViewGeolocationMapChangeAddress)
    void goChangeAddress() {
        ChangeAddressActivity.show(this, zakaCityList, temporaryAddress);
    }

    @Click(R.id.buttonGeolocationMapRepeatDownloadingCity)
    void buttonGeolocationMapRepeatDownloadingCity() {
        // Only requests the list again while it has not loaded; a loaded list is kept.
        reloadCity();
    }

    @Click(R.id.buttonGeolocationMapYesGo)
    void buttonGeolocationMapYesGo() {

        // Without a device id the user is shown a modal progress dialog. A successful device
        // install dismisses it and continues to goRestrauntsList.
        if (TextUtils.isEmpty(networkService.getUserInfo().getDeviceId())) {

            // A non-cancelable, indeterminate progress dialog; the DeviceInstallResponce handler
            // dismisses it only after a successful install, which then calls goRestrauntsList.
            waitDialog = new MaterialDialog.Builder(requireActivity())
                    .cancelable(false)
                    .content(R.string.pleaseWait)
                    .progress(true, 0)
                    .show();
        } else {
            goRestrauntsList();
        }
    }

    /**
     * Saves the camera centre and the assembled address, returns RESULT_OK to the host activity
     * and closes it.
     */
    private void goRestrauntsList() {

        // Stored as "latitude,longitude", for example 55.7557548 and 37.6179174 become
        // "55.7557548,37.6179174", the form onMapReady parses on the next opening.
        networkService.getUserInfo().saveCoord(googleMap.getCameraPosition().target.latitude + "," + googleMap.getCameraPosition().target.longitude);

        networkService.getUserInfo().saveUserAddress(temporaryAddress);

        // Возвращаем результат и закрываем активити
        requireActivity().setResult(Activity.RESULT_OK);

        // finishAfterTransition exists only from API 21, so older devices finish without the exit
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().finishAfterTransition();
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Once at least one existing provider is enabled after the settings screen, firstShow is reset
     * so the next location reading recentres the map through showMe; otherwise the view is left as
     * it was.
     */
    void onResultSettings() {

        // Проверяем, включено ли определение местоположения после возврата из настроек

        if ((this.locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                || (this.locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

            firstShow = true;

            viewFlipperGeolocationMap.setDisplayedChild(VIEW_WE_LOOKING_YOU);
        }

    }

    /**
     * Cancelled results or results without data are ignored; the search and change screens feed
     * the same getCangedAddress path.
     */
    void onResultSearch(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            final Address result = data.getParcelableExtra(INTENT_KEY_ADDRESS);
            getCangedAddress(result);
        }
    }

    void onResultChange(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            final Address result = data.getParcelableExtra(INTENT_KEY_ADDRESS);
            getCangedAddress(result);
        }
    }

    /**
     * Clearing firstShow stops later location readings from moving the camera away from the chosen
     * address, since onLocationChanged calls showMe only while firstShow is true. The flat is
     * copied here because the geocoding answer does not carry it.
     */
    private void getCangedAddress(Address address) {

        if (firstShow) {
            firstShow = false;
        }

        viewFlipperGeolocationMap.setDisplayedChild(VIEW_WE_LOOKING_YOU);

        //Собираем строку адреса для геокодинга
        String department = address.getCity();

        // The query is the city, then the street after a space, then each non-empty house, housing
        // and structure value after its caption string resource, in that order.
        if (!TextUtils.isEmpty(address.getStreet())) {
            department += " " + address.getStreet();
        }

        if (!TextUtils.isEmpty(address.getHouse())) {
            department += requireActivity().getString(R.string.geolocationMapCaptionHouseForGeocoding) + address.getHouse();
        }

        if (!TextUtils.isEmpty(address.getHousing())) {
            department += requireActivity().getString(R.string.geolocationMapCaptionHousingForGeocoding) + address.getHousing();
        }

        if (!TextUtils.isEmpty(address.getStructure())) {
            department += requireActivity().getString(R.string.geolocationMapCaptionStructureForGeocoding) + address.getStructure();
        }
        // A missing flat is stored as an empty string, and a present one is trimmed.
        if (TextUtils.isEmpty(address.getHouseroom())) {
            temporaryAddress.setHouseroom("");
        } else {
            temporaryAddress.setHouseroom(address.getHouseroom().trim());
        }
        //Запрос геокодинга по адресу
        geocodingAddressToCoord(department);

    }

    /**
     * Picks, among the profile's saved addresses, the one nearest to the current reading within a
     * distance of 500 in the units of Utils.RADIUS_EARTH, and centres the camera on it, or on the
     * reading itself when none qualifies. Addresses at 120 and 80 give first 120 and then 80, so
     * the nearer one wins and its flat is copied.
     */
    private void showMe() {

        // Armed so that the camera stop after this move is reverse geocoded into an address.
        isNeedGeocoding = true;

        LatLng findAddress = null;

        if (zakaProfileDetail != null && zakaProfileDetail.getAddresses().size() != 0) {

            double distInit = 500.0;

            for (int i = 0; i <= zakaProfileDetail.getAddresses().size() - 1; i++) {

                double dist = distance(zakaProfileDetail.getAddresses().get(i).getCoordLatLng().latitude, zakaProfileDetail.getAddresses().get(i).getCoordLatLng().longitude);

                // distInit shrinks to each accepted distance, so later addresses must be at least
                // as close; with equal distances the later address in the list wins.
                if (dist <= distInit) {
                    findAddress = new LatLng(zakaProfileDetail.getAddresses().get(i).getCoordLatLng().latitude, zakaProfileDetail.getAddresses().get(i).getCoordLatLng().longitude);
                    temporaryAddress.setHouseroom(zakaProfileDetail.getAddresses().get(i).getFlat());
                    distInit = dist;
                }
            }

        }

        if (googleMap != null) {
            if (findAddress == null) {
                // Every caller checks isAllDownload first, so both coordinates are non-null when
                // unboxed here.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(thisLatitude, thisLongitude), 17));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(findAddress, 17));
            }
        }

        if (firstShow) {
            firstShow = false;
        }

    }

    /**
     * The result is in the units of Utils.RADIUS_EARTH, and showMe's 500 limit is compared in
     * those same units.
     */
    private double distance(Double destinationLatitude, Double destinationLongitude) {

        // Spherical law of cosines for the distance from the current fix to the given point,
        // scaled by the Earth's radius; with identical points the acos argument is 1 and the
        // result is 0. Rounding can push the argument slightly above 1, so it is capped at 1.
        return (Math.acos(Math.min(1.0, Math.cos(Math.toRadians(destinationLatitude)) * Math.cos(Math.toRadians(thisLatitude)) *
                Math.cos(Math.toRadians(destinationLongitude - thisLongitude)) + Math.sin(Math.toRadians(destinationLatitude)) *
                Math.sin(Math.toRadians(thisLatitude)))) * Utils.RADIUS_EARTH);
    }

    /**
     * The positive button opens the system location source settings for a result under
     * REQ_GPS_SETTINGS; the negative button and cancelling both show the no-GPS state.
     */
    private void showNoGPSDialog() {

        String noGps = requireActivity().getString(R.string.geolocationMapNoGPS);
        String noGpsAdvice = requireActivity().getString(R.string.geolocationMapPleaseAutomaticlyGPS);
        String dialogPositive = requireActivity().getString(R.string.geolocationMapDialogPositiveButtonCaption);
        String dialogNegative = requireActivity().getString(R.string.geolocationMapDialogNegativeButtonCaption);

        new MaterialDialog.Builder(requireActivity())
                .title(noGps)
                .content(noGpsAdvice)
                .positiveText(dialogPositive)
                .negativeText(dialogNegative)
                .onPositive((dialog1, which) -> startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), REQ_GPS_SETTINGS))
                .onNegative((dialog12, which) -> {
                    viewFlipperGeolocationMap.setDisplayedChild(VIEW_NO_GPS);
                })
                .cancelable(true)
                .cancelListener(dialog13 -> viewFlipperGeolocationMap.setDisplayedChild(VIEW_NO_GPS))
                .show();
    }

    // ###################################################################################################################################
    // Методы для работы с обновлением данных на активити
    // ###################################################################################################################################

    private void reloadCity() {

        //Список городов
        if (zakaCityList == null) {
            // Repeats the request only while no list is loaded; a failed answer led to the error
            // state that holds the retry button.
            networkService.getCityList();
        }

    }

    /**
     * The cityFilter argument carries the "longitude latitude" string built in onCameraIdle;
     * geoKey is set before sending because the response handler reads it.
     */
    private void geocodingCoordToAddress(String cityFilter) {

        //Текущим геокодингом сделали координаты в ладрес
        geoKey = GEOCODING_COORD_TO_ADDRESS;

        networkService.getGeopositionList(cityFilter);
    }

    private void geocodingAddressToCoord(String address) {

        //Текущим геокодингом сделали адрес в координаты
        geoKey = GEOCODING_ADDRESS_TO_COORD;

        networkService.getGeopositionList(address);
    }

    /**
     * True once the city list and both coordinates are present; neither the map nor the profile is
     * required.
     */
    private boolean isAllDownload() {
        return zakaCityList != null && thisLongitude != null && thisLatitude != null;
    }

    /**
     * Matches by substring: the geocoder text must contain a served city's name, so "Greater Foo
     * District" matches a city named "Foo". The first match in list order wins and its domain is
     * written into temporaryAddress as a side effect; a city with an empty name would match any
     * text.
     */
    private boolean isRightCity(String cityFilter) {
        boolean isInCity = false;
        for (int i = 0; i <= zakaCityList.size() - 1; i++) {
            if (cityFilter.contains(zakaCityList.get(i).getName())) {
                isInCity = true;
                temporaryAddress.setDomain(zakaCityList.get(i).getDomain());
                break;
            }
        }

        return isInCity;
    }

    @Override
    @Subscribe
    public void onEvent(DeviceInstallResponce event) {

        // Status 1 is handled as failure here as in the other handlers; the install is retried
        // only while online, otherwise nothing more happens.
        if (event.getStatus() == 1) {
            if (isOnline()) {
                DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory();
                networkService.deviceInstall(deviceUuidFactory.getDeviceUuid().toString());
            }
        } else {
            // On success the device id is stored, so later Yes presses go straight to
            // goRestrauntsList.
            networkService.getUserInfo().saveDeviceId(event.getResult().getId());
            networkService.addEvent("start_session");
            // The dialog exists only if Yes was pressed before the id arrived, so only then does
            // the install result continue to the restaurant list.
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
                goRestrauntsList();
            }
        }
    }

    @Subscribe
    public void onEvent(CityListResponse response) {

        // Only the first successful list is kept; later responses are ignored once the list
        // exists, and a failure shows the city error state.
        if (zakaCityList == null) {
            if (response.getStatus() == 1) {
                viewFlipperGeolocationMap.setDisplayedChild(VIEW_ERROR_GET_CITY);
            } else {

                // The response items are copied into a list owned by this fragment.
                zakaCityList = new ArrayList<>();
                zakaCityList.addAll(response.getResult());

                if (isAllDownload()) {
                    showMe();
                }
            }
        }
    }

    @Subscribe
    public void onEvent(ProfileDetailResponse response) {

        // Only status 0 is taken as the profile; other statuses leave zakaProfileDetail null, and
        // showMe then centres on the reading.
        if (response.getStatus() == 0) {
            zakaProfileDetail = response.getResult();

            // Сохраняем
            networkService.getUserInfo().saveAllUserData(response.getResult());
        }

    }

    @Subscribe
    public void onEvent(GeopositionResponse response) {

        if (response.getStatus() == 1) {

            // A failure whose description is exactly that text leaves the current view as it is;
            // any other failure shows the geocoding error state.
            if (!response.getDescription().equals("stream was reset: CANCEL")) {
                viewFlipperGeolocationMap.setDisplayedChild(VIEW_ERROR_GEOCODING);
            }
        } else {

            //Сохраняем
            geopositionResponse = response;

            // geopositionResponse is kept because the city-detect fallback later builds the
            // address from this same response.
            final List<Item> geocoders = response.getResponse().getGeoObjectCollection().getFeatureMember();

            if (geoKey == GEOCODING_COORD_TO_ADDRESS) {

                if (geocoders.size() != 0) {

                    // Only the first feature member is read; the rest are ignored.
                    final GeoObject geoObject = geocoders.get(0).getGeoObject();

                    //Название страны
                    final AdministrativeArea administrativeArea;
                    //Название области внутри региона
                    final SubAdministrativeArea subAdministrativeArea;
                    //Населенный пункт
                    final Locality locality;

                    // The placeholders matter: if the chain above throws before assigning,
                    // sub-area and locality stay as these empty objects rather than null.
                    SubAdministrativeArea subAdministrativeArea1 = new SubAdministrativeArea();
                    Locality locality1 = new Locality();
                    AdministrativeArea administrativeArea1 = null;

                    try {
                        administrativeArea1 = geoObject.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAdministrativeArea();

                        if (administrativeArea1 == null) {
                            //Области нет - нет и подобласти, населенный пункт остается пустым
                            subAdministrativeArea1 = null;
                        } else {
                            subAdministrativeArea1 = administrativeArea1.getSubAdministrativeArea();
                            // Reset to null so that a sub-area without locality leaves null rather
                            // than the placeholder.
                            locality1 = null;

                            try {
                                if (subAdministrativeArea1 != null) {
                                    locality1 = subAdministrativeArea1.getLocality();
                                } else {
                                    locality1 = administrativeArea1.getLocality();
                                }
                            } catch (NullPointerException ignored) {
                            }
                        }
                    } catch (NullPointerException ignored) {
                    }

                    administrativeArea = administrativeArea1;
                    subAdministrativeArea = subAdministrativeArea1;
                    locality = locality1;

                    // The result is tried from narrowest to widest name: locality, sub-area, area,
                    // then the full country address line. If none matches a served city, the
                    // camera centre is sent to cityDetect as "latitude,longitude" and the
                    // CityDetectResponse handler takes over.
                    boolean isRightCity = false;

                    if (locality != null && locality.getLocalityName() != null) {
                        if (isRightCity(locality.getLocalityName().trim())) {
                            isRightCity = true;
                        }
                    }

                    if (!isRightCity && subAdministrativeArea != null) {
                        if (isRightCity(subAdministrativeArea.getSubAdministrativeAreaName())) {
                            isRightCity = true;
                        }
                    }

                    if (!isRightCity && administrativeArea != null) {
                        if (isRightCity(administrativeArea.getAdministrativeAreaName())) {
                            isRightCity = true;
                        }
                    }

                    // The last attempt uses the full address line, which can contain the city name
                    // even when the structured parts do not.
                    if (!isRightCity && isRightCity(geoObject.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAddressLine())) {
                        isRightCity = true;
                    }

                    //Проверяем что можем работать в этом регионе

                    if (isRightCity) {

                        getAddressFromResponse();

                    } else {
                        //Не совпал, но мы не сдаемся, используем наш геокодинг
                        networkService.cityDetect(googleMap.getCameraPosition().target.latitude + "," + googleMap.getCameraPosition().target.longitude);

                    }
                } else {
                    // An empty result list shows the geocoding error state.
                    viewFlipperGeolocationMap.setDisplayedChild(VIEW_ERROR_GEOCODING);
                }
            } else if (geoKey == GEOCODING_ADDRESS_TO_COORD) {

                if (geocoders.size() != 0) {

                    final List<Item> geocoders1 = response.getResponse().getGeoObjectCollection().getFeatureMember();
                    if (geocoders1.size() != 0) {

                        // The position of the first match becomes the new camera target.
                        final LatLng findAddress = geocoders1.get(0).getGeoObject().getPoint().getPos();

                        if (googleMap != null) {

                            // Armed before the move so that the stop that follows reverse geocodes
                            // the found point and fills the address text.
                            isNeedGeocoding = true;

                            //Отцентровали переместились
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(findAddress, 17));
                        }
                    } else {
                        viewFlipperGeolocationMap
                                .setDisplayedChild(VIEW_ERROR_GEOCODING);
                    }
                } else {
                    viewFlipperGeolocationMap
                            .setDisplayedChild(VIEW_ERROR_GEOCODING);
                }
            } else {
                // geoKey is still 0 when no geocoding was sent through the two helper methods, and
                // such a response shows the error state.
                viewFlipperGeolocationMap
                        .setDisplayedChild(VIEW_ERROR_GEOCODING);
            }
        }
    }


    @Subscribe
    public void onEvent(CityDetectResponse response) {

        if (response.getStatus() == 1) {
            viewFlipperGeolocationMap.setDisplayedChild(VIEW_ERROR_GET_CITY);
        } else {

            // An id of 0 means the point is outside every served city. The domain and city are
            // cleared so that a stale value cannot be saved with the address. Otherwise the domain
            // is the detected city's, since the geocoder's name matched none.
            if (response.getResult().getId() != 0) {

                // Matches the detected id against the loaded list; the loop does not stop early,
                // so with duplicate ids the last city's domain is kept. The list is non-null here
                // because geocoding is only started after it loads.
                for (ZakaCity city : zakaCityList) {
                    if (city.getId() == response.getResult().getId()) {
                        temporaryAddress.setDomain(city.getDomain());
                    }
                }
                // Builds the address from the stored geopositionResponse, so this answer has to
                // arrive before another geocoding response replaces it.
                getAddressFromResponse();

            } else {

                // The view switches to the not-served state before the domain and city are
                // cleared.
                viewFlipperGeolocationMap.setDisplayedChild(VIEW_WE_NOT_WORK_THIS_AREA);
                temporaryAddress.setDomain("");
                temporaryAddress.setCity("");
            }
        }
    }

    /**
     * Builds temporaryAddress from the first item of the stored geopositionResponse: city, street
     * and house, then housing and structure split out of the house. It fills both text views,
     * shows the address state and switches the marker to the found image.
     */
    private void getAddressFromResponse() {

        final List<Item> geocoders = geopositionResponse.getResponse().getGeoObjectCollection().getFeatureMember();
        final GeoObject geoObject = geocoders.get(0).getGeoObject();

        //Название страны
        final AdministrativeArea administrativeArea;
        //Название области внутри региона
        final SubAdministrativeArea subAdministrativeArea;
        //Населенный пункт
        final Locality locality;

        // Same placeholder handling as in the GeopositionResponse handler: an early exception
        // leaves sub-area and locality as empty objects.
        SubAdministrativeArea subAdministrativeArea1 = new SubAdministrativeArea();
        Locality locality1 = new Locality();
        AdministrativeArea administrativeArea1 = null;

        try {
            administrativeArea1 = geoObject.getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAdministrativeArea();

            if (administrativeArea1 == null) {
                //Области нет - нет и подобласти, населенный пункт остается пустым
                subAdministrativeArea1 = null;
            } else {
                subAdministrativeArea1 = administrativeArea1.getSubAdministrativeArea();
                locality1 = null;

                try {
                    if (subAdministrativeArea1 != null) {
                        locality1 = subAdministrativeArea1.getLocality();
                    } else {
                        locality1 = administrativeArea1.getLocality();
                    }
                } catch (NullPointerException ignored) {
                }
            }
        } catch (NullPointerException ignored) {
        }

        administrativeArea = administrativeArea1;
        subAdministrativeArea = subAdministrativeArea1;
        locality = locality1;

        //Название
        final String address;
        // Улица
        final String street;
        //Дом
        final String house;

        //Вставляем инфо о городе
        if (locality != null && !TextUtils.isEmpty(locality.getLocalityName())) {

            // The city is the first non-empty name among locality, sub-area and area, and an empty
            // string when all three are empty.
            final String department = locality.getLocalityName().trim();

            temporaryAddress.setCity(department);
        } else if (subAdministrativeArea != null && !TextUtils.isEmpty(subAdministrativeArea.getSubAdministrativeAreaName())) {
            final String department = subAdministrativeArea.getSubAdministrativeAreaName();

            temporaryAddress.setCity(department);
        } else if (administrativeArea != null && !TextUtils.isEmpty(administrativeArea.getAdministrativeAreaName())) {
            final String department = administrativeArea.getAdministrativeAreaName();

            temporaryAddress.setCity(department);
        } else {
            temporaryAddress.setCity("");
        }

        textViewGeolocationMapCity.setText(temporaryAddress.getCity());

        // Street comes from the locality's thoroughfare, else from the object name before its
        // first comma, else the whole name, else an empty string; for the name "Main St, 12" the
        // street is "Main St".
        if (locality != null && locality.getThoroughfare() != null) {
            final String department = locality.getThoroughfare().getThoroughfareName().trim();
            street = department;

            temporaryAddress.setStreet(street);
        } else if (geoObject.getName() != null && geoObject.getName().contains(",")) {
            final String department = geoObject.getName().substring(0, geoObject.getName().indexOf(","));
            street = department;

            temporaryAddress.setStreet(street);
        } else if (geoObject.getName() != null) {
            temporaryAddress.setStreet(geoObject.getName());
        } else {
            temporaryAddress.setStreet("");
        }

        if (locality != null && locality.getThoroughfare() != null && locality.getThoroughfare().getPremise() != null) {
            final String department = locality.getThoroughfare().getPremise().getPremiseNumber().trim();
            house = department;
            temporaryAddress.setHouse(house);
        } else if (geoObject.getName() != null && geoObject.getName().contains(",")) {
            // The house starts two characters after the first comma, skipping the comma and a
            // space: in "Main St, 12" the comma is at index 7, so the house is "12".
            final String department = geoObject.getName().substring(geoObject.getName().indexOf(",") + 2);
            house = department;
            temporaryAddress.setHouse(house);
        } else {
            temporaryAddress.setHouse("");
        }

        //Разбираем строение
        createHouseByString();

        //Вставляем адрес
        if (locality != null && !TextUtils.isEmpty(locality.getLocalityName())) {
            // With a known locality the geocoder's own name is shown; otherwise the text is
            // rebuilt from street, house, housing and structure.
            address = geoObject.getName();
            textViewGeolocationMapAddress.setText(address);
        } else {
            //То есть location пустые
            if (!TextUtils.isEmpty(temporaryAddress.getStreet())) {
                // When the street is empty this branch sets nothing, so the address text keeps
                // whatever it showed before.
                String department = temporaryAddress.getStreet();

                if (!TextUtils.isEmpty(temporaryAddress.getHouse())) {
                    department += ", " + temporaryAddress.getHouse();

                    if (!TextUtils.isEmpty(temporaryAddress.getHousing())) {
                        // Housing and then structure follow the house, each joined by a one-letter
                        // marker with no spaces.
                        department += "\u043a" + temporaryAddress.getHousing();
                    }
                    if (!TextUtils.isEmpty(temporaryAddress.getStructure())) {
                        department += "c" + temporaryAddress.getStructure();
                    }
                }

                textViewGeolocationMapAddress.setText(department);
            }
        }

        viewFlipperGeolocationMap.setDisplayedChild(VIEW_ADDRESS_AND_BUTTON);
        imageViewGeolocationMapMarker
                .setImageResource(R.drawable.ic_marker_find);

    }

    /**
     * Splits the house text in two passes: everything after the first structure marker becomes the
     * structure, then everything after the first housing marker in what remains becomes the
     * housing. Each part left without a marker is set to an empty string, and getHouse is never
     * null here because getAddressFromResponse always sets it first.
     */
    private void createHouseByString() {

        if (temporaryAddress.getHouse().indexOf("\u0441") != -1) {
            final int place = temporaryAddress.getHouse().indexOf("\u0441");
            temporaryAddress.setStructure(temporaryAddress.getHouse().substring(place + 1));
            temporaryAddress.setHouse(temporaryAddress.getHouse().substring(0, place));
        } else {
            temporaryAddress.setStructure("");
        }

        // This pass runs on the house already shortened by the structure split, so a structure
        // part can no longer contribute to the housing.
        if (temporaryAddress.getHouse().indexOf("\u043a") != -1) {
            final int place = temporaryAddress.getHouse().indexOf("\u043a");
            temporaryAddress.setHousing(temporaryAddress.getHouse().substring(place + 1));
            temporaryAddress.setHouse(temporaryAddress.getHouse().substring(0, place));
        } else {
            temporaryAddress.setHousing("");
        }
    }

    /**
     * Provider status changes are not tracked; provider state is checked on demand in detectGPS,
     * findMe, startLocationManager and onResultSettings.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Every reading is stored for distance and isAllDownload, but the camera only follows it while
     * firstShow is true; showMe clears the flag, so later readings leave the map where the user
     * put it.
     */
    @Override
    public void onLocationChanged(Location location) {

        thisLatitude = location.getLatitude();
        thisLongitude = location.getLongitude();

        if (isAllDownload()) {
            if (firstShow) {
                showMe();
            }
        }
    }

    /**
     * googleMap is set only in onMapReady, and locationManager only in init.
     */
    private GoogleMap googleMap;
    private LocationManager locationManager;

    /**
     * Lets other code switch the flipper directly, with the VIEW_ constants as the child index.
     */
    public void setViewPagerStae(int state) {
        viewFlipperGeolocationMap.setDisplayedChild(state);
    }

    public interface OpenFragmentOnActivity {
        public void openFragmentAndSetTitle(Fragment framgent, String title, int state);
    }
}
