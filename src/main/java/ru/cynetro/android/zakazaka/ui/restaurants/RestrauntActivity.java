/*
 * Shows one restaurant's screen: it loads the restaurant's details, then shows them in three tabs
 * (menu, comments, info) inside a flipper that switches between progress, content and error views.
 * The static show methods either open the screen or first ask the user to confirm when the
 * restaurant is not working. getRestraunt sends the request, and the OrgDetailResponse arrives
 * through the event bus in onEvent, which builds the tab adapter. Text typed in the search view
 * goes through onQueryTextChange and goSearch, which either starts a menu search or returns the
 * menu fragment to its normal list. When opened from an app-indexing link, the screen also watches
 * the device location and offers to change the delivery address once the user has moved far from
 * it.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SearchView.SearchAutoComplete;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.my.tracker.MyTracker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.IndexingRestraunt;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgDetail;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgDetailResponse;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;
import ru.cynetro.android.zakazaka.ui.geolocation.GeolocationMapActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.search.adapters.FoodSearchAdapter;
import ru.cynetro.android.zakazaka.utils.Log;
import ru.cynetro.android.zakazaka.utils.Utils;

import timber.log.Timber;

@EActivity(R.layout.activity_orgs)
public class RestrauntActivity extends ParentCartActivity
        implements CommentsFragment.OnCommentsCountUpdateListener, MenuAdapter.OnInfoClickListener, FoodSearchAdapter.OnInfoClickListener,
        SearchView.OnQueryTextListener, LocationListener {
    public static final String TAB_MENU_STRING = "/menu/";
    public static final String TAB_COMMENTS_STRING = "/comments/";
    public static final String TAB_INFO_STRING = "/info/";
    /**
     * Used by the adapter for its page count and for the offscreen limit, so all three tabs stay
     * in memory.
     */
    public static final int TAB_COUNT = 3;
    /**
     * VIEW_PROGRESS, VIEW_CONTENT and VIEW_ERROR are child indexes of viewFlipper, so its children
     * must be in the order progress, content, error.
     */
    public static final int VIEW_CONTENT = 1;
    /**
     * onStart and onStop add the restaurant code to this base as one more path segment to form the
     * page URI for the app-indexing view action.
     */
    private static final Uri BASE_APP_URI = Uri.parse("https://food-delivery.example/restaurants/menu/");
    public static final int VIEW_ERROR = 2;
    /**
     * When code holds this marker, the screen was opened from an indexed link: onResume loads the
     * data and starts location tracking, init skips the load, and onStart/onStop skip indexing.
     */
    public static final String CODE_OPEN_BY_INDEXING = "code_open_by_indexing";
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 201;
    public static final int TAB_MENU = 0;
    public static final int TAB_COMMENTS = 1;
    public static final int VIEW_PROGRESS = 0;
    public static final int TAB_INFO = 2;
    /**
     * With 0, any non-empty query starts a server search, and only an empty query restores the
     * plain menu.
     */
    public static final int MIN_SEARCH_LENGTH = 0;

    /**
     * Created in onCreate, connected in onStart and disconnected in onStop; the indexing start and
     * end calls need it connected.
     */
    private GoogleApiClient mClient;

    @ViewById
    protected ViewPager viewPager;
    @ViewById
    protected PagerSlidingTabStrip tabs;
    @ViewById
    protected ViewFlipper viewFlipper;

    @Extra
    protected String extraCode;
    /**
     * Tab index selected after the data loads; the not-working path leaves it out, so the menu tab
     * (0) opens.
     */
    @Extra
    protected int openedPage;
    @Extra
    protected long orgId;
    @Extra
    protected String title;
    @Extra
    protected String code;
    @Extra
    protected boolean isWork;

    /**
     * oldLocation is the user's saved delivery coordinate and newLocation the latest device fix;
     * checkDistance compares the two.
     */
    private LatLng oldLocation;
    private LatLng newLocation;
    private LocationManager locationManager;

    /**
     * Starts false and becomes true on the first pause or after either answer to the distance
     * dialog. While true, location fixes are ignored and onResume does not restart tracking, and
     * only then can onEvent show the dialog about the current coordinates.
     */
    private boolean isShowDistanceAlert = false;

    /**
     * Current search text; goSearch reads it, and fragments can fetch it through getNowSearch.
     */
    private String nowSearch = "";

    private SearchView searchView;
    private MenuItem searchItem;

    /**
     * Makes sure the location permission request is made at most once per activity instance, so a
     * denial does not bring the request back on every resume.
     */
    private boolean isHaveQuestion = false;

    /**
     * Passed to requestLocationUpdates as the minimum time (100 ms) and distance (10 m) between
     * updates.
     */
    public final int UPDATE_TIME_INTERVAL = 100;
    public final int UPDATE_DISTANCE_INTERVAL = 10;

    /**
     * A working restaurant opens straight away with all its extras; otherwise a confirmation
     * dialog decides whether it opens at all.
     */
    public static void show(Activity activity, String extraCode, int openedPage, long orgId, String title, String code, boolean isWork) {
        if (!isWork) {
            showDialogNotWork(activity, orgId, title, code);
        } else {
            Intent intent = RestrauntActivity_.intent(activity).extraCode(extraCode).openedPage(openedPage).orgId(orgId).title(title).code(code)
                    .isWork(true).get();
            showWithAnimation(activity, intent);
        }
    }

    public static void show(Context context, String extraCode, int openedPage, long orgId, String title, String code, boolean isWork) {
        if (!isWork) {
            showDialogNotWork(context, orgId, title, code);
        } else {
            Intent intent = RestrauntActivity_.intent(context).extraCode(extraCode).openedPage(openedPage).orgId(orgId).title(title).code(code)
                    .isWork(true).get();
            showWithAnimation(context, intent);
        }
    }

    /**
     * Asks before opening a restaurant that is not working; on "yes" the screen opens with isWork
     * false and no extraCode or openedPage, and the dialog cannot be dismissed without choosing.
     */
    private static void showDialogNotWork(final Activity activity, final long orgId, final String title, final String code) {
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.restrauntDoesntWorkTitle))
                .content(activity.getString(R.string.restrauntDoesntWorkMessage))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> {
                    Intent intent = RestrauntActivity_.intent(activity).orgId(orgId).title(title).code(code).isWork(false).get();
                    showWithAnimation(activity, intent);
                })
                .cancelable(false)
                .show();
    }

    /**
     * Same flow as the Activity overload, for callers that only have a Context; the strings are
     * read through getResources.
     */
    private static void showDialogNotWork(final Context context, final long orgId, final String title, final String code) {
        new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.restrauntDoesntWorkTitle))
                .content(context.getResources().getString(R.string.restrauntDoesntWorkMessage))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> {
                    Intent intent = RestrauntActivity_.intent(context).orgId(orgId).title(title).code(code).isWork(false).get();
                    showWithAnimation(context, intent);
                })
                .cancelable(false)
                .show();
    }

    /**
     * Sets up the search view: listeners, hint, searchable info for voice search, cursor drawable,
     * and the close and open buttons, which also switch the cart's visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.restraunts_list, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.searchViewHint));

        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        SearchAutoComplete searchAutoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        // API 29 added a public setter for the cursor drawable; older versions set the private
        // TextView field through reflection, and any failure is only logged, which leaves the
        // default cursor.
        if (Build.VERSION.SDK_INT >= 29) {
            searchAutoCompleteTextView.setTextCursorDrawable(R.drawable.search_view_cursor);
        } else {
            // Older platforms have no public setter for the cursor drawable
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchAutoCompleteTextView, R.drawable.search_view_cursor);
            } catch (Exception e) {
                Timber.d(e);
            }
        }

        View searchViewAction = searchView.findViewById(R.id.search_close_btn);
        // The close button works in two steps: with text present it clears the query and
        // nowSearch, and with empty text it collapses the view and shows the cart again.
        searchViewAction.setOnClickListener(view -> {
            SearchAutoComplete searchAutoCompleteTextView1 = searchView.findViewById(R.id.search_src_text);
            if (TextUtils.isEmpty(searchAutoCompleteTextView1.getText().toString())) {
                searchView.onActionViewCollapsed();
                setCartVisibility(true);
            } else {
                nowSearch = "";
                searchAutoCompleteTextView1.setText("");
                searchView.setQuery("", false);
            }
        });

        // Hides the cart while the search view is enabled and focuses it so typing can start at
        // once.
        searchView.setOnSearchClickListener(view -> {
            Amplitude.getInstance().logEvent("action_search_rest");
            setCartVisibility(!searchView.isEnabled());
            if (searchView.isEnabled()){
                searchView.requestFocus();
            }
        });

        return true;
    }

    /**
     * Shows the progress view before the request; the result comes back asynchronously in onEvent.
     */
    private void getRestraunt(long id) {
        setProgressView();
        networkService.getOrgDetail(id, extraCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The App Indexing client is only built here; onStart connects it.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        Intent intent = getIntent();
        if (intent != null) {
            // Handles the launching intent the same way as a later one, so a deep link or voice
            // search that starts the activity fills orgId, title, code and isWork, or runs the
            // query.
            onNewIntent(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only indexed launches load here, and they load again on every resume; other launches
        // load once in init.
        if (!TextUtils.isEmpty(code)) {
            if (code.equals(CODE_OPEN_BY_INDEXING)) {
                getRestraunt(orgId);
                if (!isShowDistanceAlert) {
                    startLocationManager();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Location updates are removed only in indexed mode, where startLocationManager registered
        // them; on API 23+ removal is attempted only when a location permission is held.
        if (!TextUtils.isEmpty(code)) {
            if (code.equals(RestrauntActivity.CODE_OPEN_BY_INDEXING)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(this);
                    }

                } else locationManager.removeUpdates(this);
            }
        }

        // Set after every pause, so after the first pause location checks stop for good and the
        // coordinate warning in onEvent can appear.
        isShowDistanceAlert = true;
    }


    @Override
    public void onStart() {
        super.onStart();

        mClient.connect();

        // Only screens opened normally, with a title and code, are reported; the entry stored in
        // the cache is what onNewIntent later looks up by the same URI string.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(code)) {
            if (!code.equals(RestrauntActivity.CODE_OPEN_BY_INDEXING)) {
                final String viewName = title;
                Uri currentUri = BASE_APP_URI.buildUpon().appendPath(code).build();
                networkService.getCache().indexingRestraunt(orgId, title, code, isWork, String.valueOf(currentUri));
                Action viewAction = Action.newAction("http://schema.org/ViewAction", viewName, currentUri);
                // Starts the indexing view action on the connected client; the callback only logs
                // the outcome.
                PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
                result.setResultCallback(status -> {
                    if (status.isSuccess()) {
                        Log.d("App Indexing API: Recorded recipe " + title
                                + " view successfully.");
                    } else {
                        Log.e("App Indexing API: There was an error recording the recipe view."
                                + status.toString());
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {

        // Ends the same view action started in onStart, with the same URI built from code, before
        // the client is disconnected below.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(code)) {
            if (!code.equals(RestrauntActivity.CODE_OPEN_BY_INDEXING)) {
                final String viewName = title;
                Uri appUri = BASE_APP_URI.buildUpon().appendPath(code).build();
                Action viewAction = Action.newAction("http://schema.org/ViewAction", viewName, appUri);
                PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
                result.setResultCallback(status -> {
                    if (status.isSuccess()) {
                        Log.d("App Indexing API: Recorded recipe " + title
                                + " view end successfully.");
                    } else {
                        Log.e("App Indexing API: There was an error recording the recipe view."
                                + status.toString());
                    }
                });
            }
        }

        mClient.disconnect();
        super.onStop();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        // A VIEW intent carries a URI that onStart stored in the cache earlier; a hit restores the
        // restaurant fields, and a miss shows a toast and goes back to the home screen.
        if (Intent.ACTION_VIEW.equals(action)) {
            if (intent.getData() != null) {
                IndexingRestraunt restraunt = networkService.getCache().getIndexingRestraunt(intent.getData().toString());
                if (restraunt != null) {
                    orgId = restraunt.getId();
                    title = restraunt.getName();
                    code = restraunt.getCode();
                    isWork = restraunt.isWork();
                } else {
                    Toast.makeText(this, R.string.not_find_restraunt, Toast.LENGTH_SHORT).show();
                    onHomeClick();
                }
            }
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            MyApplication.fireBaseEvent("voice_search");
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchView.setQuery(query, false);
            onQueryTextChange(query);
            searchView.setFocusable(true);
        }
    }

    /**
     * Runs after the views are injected: reports analytics for the opening, gets the
     * LocationManager that startLocationManager and onPause use, loads data for non-indexed
     * launches, and links the search menu item to the selected tab.
     */
    @AfterViews
    protected void init() {
        Map<String, String> params = new HashMap<>();
        // Format %d turns orgId into its decimal text, for example 42 becomes "42".
        params.put("id", String.format("%d", orgId));
        params.put("name", title);

        MyTracker.trackEvent("Restaurant", params);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Amplitude.getInstance().logEvent("transition_on_org_view");
        MyApplication.fireBaseEvent("transition_on_org_view");

        setTitle(title);

        if (TextUtils.isEmpty(code) || !code.equals(CODE_OPEN_BY_INDEXING)) {
            getRestraunt(orgId);
        }

        // Only the menu tab offers search. Coming back to it keeps a non-empty query focused and
        // the cart hidden, or collapses an empty one and shows the cart. Other tabs hide the
        // keyboard, the search item and the query UI.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == TAB_MENU) {
                    searchItem.setVisible(true);

                    SearchAutoComplete searchAutoCompleteTextView = searchView.findViewById(R.id.search_src_text);
                    if (!TextUtils.isEmpty(searchAutoCompleteTextView.getText().toString())) {
                        setCartVisibility(false);
                        searchView.requestFocus();
                    } else {
                        searchView.onActionViewCollapsed();
                        setCartVisibility(true);
                    }
                } else {
                    hideKeyboard(searchView);
                    searchItem.setVisible(false);
                    setCartVisibility(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * On API 23+ with neither fine nor coarse location granted, permission is requested (once, as
     * isHaveQuestion allows) and onRequestPermissionsResult retries. Otherwise it records the
     * saved user coordinate as oldLocation and registers this activity for network and GPS updates
     * from whichever providers the device has.
     */
    private void startLocationManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                if (!isHaveQuestion) {
                    isHaveQuestion = true;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                }

            } else {
                oldLocation = networkService.getUserInfo().getCoordLatLng();

                if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, this);
                }
                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, this);
                }
            }
        } else {
            oldLocation = networkService.getUserInfo().getCoordLatLng();

            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, this);
            }
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, this);
            }
        }

    }

    /**
     * Needs both positions. Past a distance of 1000 from Utils.distance it stops updates and asks
     * whether the saved address is still correct. "Yes" keeps it, and "no" marks that an update is
     * needed and opens the map screen. Both answers set isShowDistanceAlert, so the dialog appears
     * once.
     */
    private void checkDistance() {
        if (oldLocation != null && newLocation != null) {
            double distance = Utils.distance(oldLocation.latitude, oldLocation.longitude, newLocation.latitude, newLocation.longitude);
            if (distance > 1000) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(this);
                    }
                } else locationManager.removeUpdates(this);

                new MaterialDialog.Builder(this)
                        .content(String.format("%s%s?", getString(R.string.new_location_indexing), networkService.getUserInfo().getUserAddressToString(this)))
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive((dialog, which) -> isShowDistanceAlert = true)
                        .onNegative((dialog, which) -> {
                            networkService.getUserInfo().saveNeedUpdateAfterRestrauntGeolocation(true);
                            GeolocationMapActivity.show(RestrauntActivity.this, null);
                            isShowDistanceAlert = true;
                        })
                        .cancelable(false)
                        .show();
            }
        }
    }

    /**
     * Only the first result is checked, which is fine location in the order used by
     * startLocationManager; on a grant it retries and now registers for updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationManager();
            }
        }
    }

    /**
     * Retry from the error view sends the same request again, using the orgId kept from the last
     * load.
     */
    protected void onButtonRetryClick() {
        getRestraunt(orgId);
    }

    /**
     * Event-bus handler for the details request: a failed status switches to the error view and
     * stops. On success it sends analytics, may warn about the coordinates, sets the title, and
     * rebuilds the tabs with a new adapter.
     */
    @Subscribe
    public void onEvent(OrgDetailResponse o) {
        if (onErrorHandler(o)) {
            return;
        }

        String name = o.getOrg().getName();

        Map<String, String> params = new HashMap<>();
        params.put("vendor_name", name);
        params.put("vendor_id", String.format("%d", o.getOrg().getId()));
        params.put("min_summ", String.format("%d", o.getOrg().getMinOrderSum()));

        String delevery = "";

        // The delivery-time code picks a string for the analytics parameter; codes 0, 10, 20, 30
        // and 40 each have one, and any other value leaves it empty.
        switch (o.getOrg().getDeliveryTime()) {
            case 0:
                delevery = getString(R.string.delivery_time_half_hour);
                break;
            case 10:
                delevery = getString(R.string.delivery_time_hour);
                break;
            case 20:
                delevery = getString(R.string.delivery_time_hour_and_half);
                break;
            case 30:
                delevery = getString(R.string.delivery_time_two_hours);
                break;
            case 40:
                delevery = getString(R.string.delivery_next_day);
                break;
        }

        params.put("delivery_time", delevery);

        MyApplication.facebookEvent("Vendor", params);
        MyApplication.get(this).notifyMailRuEvent("Vendor_VendorClick", name);

        // When the restaurant does not serve the current coordinates and isShowDistanceAlert is
        // set, a dialog that cannot be dismissed offers only a return to the restaurant list; this
        // clears the cart and records an event first.
        if (!o.getOrg().isCoordNow() && isShowDistanceAlert) {
            new MaterialDialog.Builder(this)
                    .title(R.string.title_coord_now_error)
                    .content(R.string.message_coord_now_error)
                    .positiveText(R.string.go_to_rest_list)
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        networkService.clearCart();
                        networkService.addEvent(getResources().getString(R.string.title_coord_now_error));
                        onHomeClick();
                    })
                    .show();
        }

        toolbar.setTitle(o.getOrg().getName());

        // Takes the id from the response, so later searches, retries and the comments tab use the
        // server's value.
        orgId = o.getOrg().getId();

        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), o.getOrg());
        viewPager.setAdapter(mAdapter);
        tabs.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(TAB_COUNT - 1);
        // openedPage selects the first tab shown; an out-of-range value would still be handled by
        // the adapter's default branch.
        viewPager.setCurrentItem(openedPage);
        setDataView();
    }

    /**
     * Each view setter switches the flipper only when another child is showing, so calling it
     * again has no effect.
     */
    protected void setDataView() {
        if (viewFlipper.getDisplayedChild() != VIEW_CONTENT) {
            viewFlipper.setDisplayedChild(VIEW_CONTENT);
        }
    }

    protected void setProgressView() {
        if (viewFlipper.getDisplayedChild() != VIEW_PROGRESS) {
            viewFlipper.setDisplayedChild(VIEW_PROGRESS);
        }
    }

    protected void setErrorView() {
        if (viewFlipper.getDisplayedChild() != VIEW_ERROR) {
            viewFlipper.setDisplayedChild(VIEW_ERROR);
        }
    }

    /**
     * Any status other than 0 counts as an error: it shows the error view and returns true so the
     * caller stops.
     */
    protected boolean onErrorHandler(BaseResponse o) {
        if (o.getStatus() != 0) {
            setErrorView();
            return true;
        }
        return false;
    }

    /**
     * Called from the menu and search adapters to jump to the info tab.
     */
    @Override
    public void onInfoClick() {
        viewPager.setCurrentItem(TAB_INFO);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Returning false leaves the search view's default handling in place; each change of text runs
     * goSearch at once.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        nowSearch = newText;
        goSearch();
        return false;
    }

    /**
     * With text, it asks for page 0 of matching menu items for this orgId. With empty text, it
     * finds the menu fragment among the attached fragments and returns it to the plain menu.
     */
    private void goSearch() {
        if (nowSearch.length() > MIN_SEARCH_LENGTH) {
            networkService.searchMenuItemList(0, nowSearch, orgId);
        } else {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (!fragmentList.isEmpty()) {
                for (int j = 0; j <= fragmentList.size() - 1; j++) {
                    // Compares simple class names against the generated MenuFragment_ so that the
                    // generated subclass actually created for the tab is matched.
                    if (MenuFragment_.class.getSimpleName().equals(fragmentList.get(j).getClass().getSimpleName())) {
                        ((MenuFragment) fragmentList.get(j)).setMenuView();
                    }
                }
            }
        }
    }

    public String getNowSearch() {
        return nowSearch;
    }

    @Override
    public void onCommentsCountUpdated(int count) {
    }

    /**
     * Fixes are used only until isShowDistanceAlert is set; each one becomes newLocation and is
     * compared with the saved coordinate.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (!isShowDistanceAlert) {
            newLocation = new LatLng(location.getLatitude(), location.getLongitude());
            checkDistance();
        }
    }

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
     * Builds the three tab fragments from the loaded restaurant detail; the comments tab gets the
     * activity's current orgId instead of an id from org.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ZakaOrgDetail org;

        MyFragmentPagerAdapter(FragmentManager fm, ZakaOrgDetail org) {
            // With this behaviour only the selected tab's fragment is moved to resumed; the others
            // stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.org = org;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_MENU:
                // Any position outside the three known tabs falls back to the menu fragment.
                default:
                    return MenuFragment.newInstance(org);
                case TAB_COMMENTS:
                    return CommentsFragment.newInstance(orgId, org.getName(), org.getImage());
                case TAB_INFO:
                    return InfoFragment.newInstance(org);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_MENU:
                    return getString(R.string.restrauntTabMenu);
                case TAB_COMMENTS:
                    return getString(R.string.restrauntTabComments);
                case TAB_INFO:
                    return getString(R.string.restrauntTabInfo);
                // Unknown positions get an empty title rather than null.
                default:
                    return "";
            }
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }
}
