/*
 * Shows the restaurant catalog as a paged list and switches the same screen into a three-tab
 * search mode. Both modes live in one layout: viewFlipperRestraunt moves between the list and the
 * search pager, and viewFlipperSearchFood moves between progress, content and error inside search.
 * Requests go out through networkService, and the replies come back as EventBus events to the
 * onEvent overloads, which update the adapter or the flippers. filterParams and nowSearch hold the
 * current filter and query and are reused when a load or search is retried. A geolocation hint row
 * is worked out from saved user info, the location permission and provider state, then handed to
 * the adapter.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.amplitude.api.Amplitude;
import com.astuetz.PagerSlidingTabStrip;
import com.melnykov.fab.FloatingActionButton;
import com.my.tracker.MyTracker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgsListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgsListSearchResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.VoiceSearchResponse;
import ru.cynetro.android.zakazaka.model.FilterParams;
import ru.cynetro.android.zakazaka.model.UpdateRestAfterLogin;
import ru.cynetro.android.zakazaka.ui.MainActivity;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.SpacesItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.restaurants.filter.FilterRestrauntsActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.search.AllSearchFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.search.FoodSearchFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.search.RestSearchFragment;
import ru.cynetro.android.zakazaka.utils.Utils;

import timber.log.Timber;

/**
 * Views are bound and init() is called by the RestrauntsListFragment_ subclass, so instances must
 * come from newInstance().
 */
public class RestrauntsListFragment extends ParentListProgressFragment implements
        RestrauntsListAdapter.OnRestrauntClickListener,
        SearchView.OnQueryTextListener,
        UpdateRestAfterLogin {
    public static final String TAG = "RestrauntsListFragment";

    /**
     * Child indexes of viewFlipperSearchFood, the progress, content and error panes of search
     * mode.
     */
    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_ERROR = 2;

    /**
     * Child indexes of viewFlipperRestraunt: the restaurant list or the search pager.
     */
    private static final int VIEW_LIST = 0;
    private static final int VIEW_SEARCH = 1;

    /**
     * With a value of 0, any query of one character or more triggers a search, and only an empty
     * query returns to the list.
     */
    public static final int MIN_SEARCH_LENGTH = 0;

    protected View rootView;

    protected ViewFlipper viewFlipperRestraunt;

    protected PagerSlidingTabStrip tabsSearchFood;

    protected ViewPager viewPager;

    protected ViewFlipper viewFlipperSearchFood;

    protected AppCompatButton buttonRetryOnSearch;

    protected FloatingActionButton fabFilter;

    private RestrauntsListAdapter adapter;
    /**
     * Sent with every list request, and replaced by onResult when the filter screen returns OK.
     */
    private FilterParams filterParams = new FilterParams();
    private SearchView searchView;
    /**
     * Latest query text, set by onQueryTextChange or a voice search result; goSearch and the
     * search event handlers read its length.
     */
    private String nowSearch = "";

    private static final int TAB_COUNT = 3;
    private static final int TAB_ALL = 0;
    private static final int TAB_FOOD = 1;
    private static final int TAB_REST = 2;

    /**
     * Supplies the All, Food and Restaurant search tabs; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab reaches the resumed state.
     */
    private class SearchFoodPagerAdapter extends FragmentPagerAdapter {
        SearchFoodPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside the three tab constants fall back to the All tab.
            switch (position) {
                case TAB_FOOD:
                    return FoodSearchFragment.newInstance();
                case TAB_REST:
                    return RestSearchFragment.newInstance();
                case TAB_ALL:
                default:
                    return AllSearchFragment.newInstance();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_ALL:
                    return getString(R.string.searchFoodTabAll);
                case TAB_FOOD:
                    return getString(R.string.searchFoodTabFood);
                case TAB_REST:
                    return getString(R.string.searchFoodTabRest);
            }
            return "";
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    public static RestrauntsListFragment newInstance() {
        // Builds the subclass that binds views and injects networkService; a plain instance of
        // this class would have them null.
        return RestrauntsListFragment_.builder().build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.restraunts_list, menu);

        // The fragment is the query listener, so every keystroke reaches onQueryTextChange.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.searchViewHint));


        // Linking the searchable info lets the system search setup, such as voice input, target
        // the host activity.
        final SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(requireActivity().getComponentName()));
        }

        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        if (Build.VERSION.SDK_INT >= 29) {
            searchAutoComplete.setTextCursorDrawable(R.drawable.search_view_cursor);
        } else {
            // No public setter for the cursor drawable before API 29
            try {
                // Sets TextView's private cursor field by reflection; if the lookup or the set
                // fails, the default cursor is kept and the error is only logged.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(searchAutoComplete, R.drawable.search_view_cursor);
            } catch (Exception e) {
                Timber.d(e);
            }
        }

        // With empty text the close button collapses the search and shows the cart again; with
        // text it only clears the field, and the empty query then makes goSearch return to the
        // list.
        searchView.findViewById(R.id.search_close_btn).setOnClickListener(v -> {
                    SearchView.SearchAutoComplete searchAutoCompleteField = searchView.findViewById(R.id.search_src_text);
                    if (TextUtils.isEmpty(Objects.requireNonNull(searchAutoCompleteField.getText()).toString())) {
                        searchView.onActionViewCollapsed();
                        ((ParentCartActivity) requireActivity()).setCartVisibility(true);
                    } else {
                        searchAutoCompleteField.setText("");
                        searchView.setQuery("", false);
                    }
                }
        );

        // Opening the search logs an analytics event and hides the cart while the view is enabled.
        searchView.setOnSearchClickListener(view -> {
            Amplitude.getInstance().logEvent("action_search");
            ((ParentCartActivity) requireActivity()).setCartVisibility(!searchView.isEnabled());
            searchView.requestFocus();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the geolocation hint each time the screen returns, since the permission or
        // GPS state may have been changed in system settings.
        if (adapter != null) {
            adapter.setShowGeolocationItem(checkAndroidVersionAndLocationPermission());
        }
        // The flag is cleared before the reload, so one request to refresh causes exactly one
        // reload from offset 0.
        if (networkService.getUserInfo().isNeedUpdateAfterRestrauntGeolocation()) {
            networkService.getUserInfo().saveNeedUpdateAfterRestrauntGeolocation(false);
            getRestrauntsList(0, true);
        }
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(
                R.string.restrauntsEmptyTitle,
                R.string.restrauntsEmptyListMessage,
                R.drawable.empty_org_list);
    }

    /**
     * Same content as initEmptyViewContent; onResult uses it when no filter is active.
     */
    private void initEmptyList() {
        EmptyViewBundle emptyViewBundle = new EmptyViewBundle(
                R.string.restrauntsEmptyTitle,
                R.string.restrauntsEmptyListMessage,
                R.drawable.empty_org_list);

        initEmptyView(emptyViewBundle);
    }

    /**
     * Empty-state text for a list cut down to nothing by an active filter.
     */
    private void initEmptyFilter() {
        EmptyViewBundle emptyViewBundle = new EmptyViewBundle(
                R.string.restrauntsEmptyTitle,
                R.string.restrauntsEmptyFilterMessage,
                R.drawable.empty_filtration);

        initEmptyView(emptyViewBundle);
    }

    @Override
    protected void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new SpacesItemDecoration(requireActivity()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.dividerHeightInCardList)));
        recyclerView.setProgressView(R.layout.item_progress_view);
        // The adapter starts with the current geolocation hint state; onResume refreshes it
        // afterwards.
        adapter = new RestrauntsListAdapter(requireActivity(), this, checkAndroidVersionAndLocationPermission());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Filled in init(); isOnGPS fetches it again if it is still null.
     */
    private LocationManager locationManager = null;

    /**
     * Runs once the views are bound: restores the saved sort type, sets up the search pager and
     * starts the first list load.
     */
    protected void init() {
        locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);

        filterParams.setSortType(networkService.getUserInfo().getSort());
        MyApplication.fireBaseEvent("transition_on_orgs_view");
        Amplitude.getInstance().logEvent("transition_on_orgs_view");
        viewFlipperSearchFood.setDisplayedChild(VIEW_CONTENT);
        // A limit of 2 keeps all three search tabs alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(TAB_COUNT - 1);
        SearchFoodPagerAdapter pagerAdapter = new SearchFoodPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabsSearchFood.setViewPager(viewPager);
        // Ties the filter button to list scrolling so it can hide and show as the list moves.
        fabFilter.attachToRecyclerView(recyclerView);
        getRestrauntsList(0, true);
    }

    @Override
    protected void onButtonRetryClick() {
        Timber.d("onButtonRetryClick");
        // Child 0 is the list, so a retry reloads the list from the start; otherwise it repeats
        // the current search.
        if (viewFlipperRestraunt.getDisplayedChild() == 0) {
            getRestrauntsList(0, true);
        } else {
            goSearch();
        }
    }

    void onButtonRetryOnSearchClick() {
        Timber.d("onButtonRetryOnSearchClick");
        if (viewFlipperRestraunt.getDisplayedChild() == 0) {
            getRestrauntsList(0, true);
        } else {
            goSearch();
        }
    }

    /**
     * Only a first load shows the full progress view; later pages rely on the list's own progress
     * row. The reply arrives in onEvent(OrgsListResponse).
     */
    private void getRestrauntsList(int pageNumber, boolean isFirstLoad) {
        if (isFirstLoad) {
            setProgressView();
        }
        networkService.getOrgList(pageNumber, filterParams);
    }

    @Subscribe
    public void onEvent(OrgsListResponse response) {
        // Clears the pull-to-refresh spinner before anything else, so it also stops when the reply
        // is an error.
        recyclerView.setRefreshing(false);

        // The bundle carries the value the request was sent with, so 0 marks the first page.
        int pageNumber = (int) response.getBundle();

        boolean isActiveProgress = (pageNumber == 0);
        // Errors on the first page are shown as full-screen errors; on later pages the progress
        // view is not active. True means the error was handled and the data is skipped.
        if (onErrorHandler(response, isActiveProgress, rootView)) {
            return;
        }

        if (pageNumber == 0) {
            Map<String, String> eventValue = new HashMap<>();
            // Catalog size is offset plus items received, for example offset 0 with 20 items
            // reports "20".
            eventValue.put("restaurant_count", String.format("%d",
                    response.getResult().getOffset() + response.getResult().getList().size()));
            MyTracker.trackEvent("Restaurants", eventValue);

            Map<String, String> facebookValuesToSum = new HashMap<>();
            facebookValuesToSum.put("address", networkService.getUserInfo().getUserAddressToString(requireActivity()));
            facebookValuesToSum.put("count", String.format("%d",
                    response.getResult().getOffset() + response.getResult().getList().size()));
            facebookValuesToSum.put("filters", "false");

            MyApplication.facebookEvent("Catalog", facebookValuesToSum);

            // The first page replaces the adapter's data, and later pages are appended; both pass
            // the server total so the adapter can tell whether more pages remain.
            adapter.setData(response.getResult().getList(), response.getResult().getTotal());
        } else {
            adapter.addData(response.getResult().getList(), response.getResult().getTotal());
        }

        setDataView();
    }

    void onFilterClick() {
        FilterRestrauntsActivity.show(this, filterParams);
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return adapter.isNeedMoreItems();
    }

    /**
     * The next request uses the number of restaurants loaded so far as its value, so onEvent sees
     * zero only for the first page.
     */
    @Override
    public void loadNextPage() {
        int offset = adapter.getOrgCount();
        getRestrauntsList(offset, false);
    }

    @Override
    public void onRestrauntClick(Org restraunt) {
        // Only restaurants that accept orders now open; the others show a snackbar. The restaurant
        // screen opens with an empty promo and 0.
        if (restraunt.isOrderNow()) {
            String promo = "";
            RestrauntActivity.show(requireActivity(), promo, 0, restraunt.getId(), restraunt.getName(), restraunt.getCode(), restraunt.isWork());
        } else {
            Utils.showDisableOrderSnackbar(rootView);
        }
    }

    @Override
    public void onRemoveRestrauntClick(Org restraunt) {
        networkService.lastRestrauntRemove(restraunt.getId());
    }

    @Override
    public void onRestoreRestrauntClick(Org restraunt) {
        networkService.lastRestrauntReplase(restraunt.getId());
    }

    @Override
    public void hideGeolocationItem() {
        // Saving "button_close" makes checkAndroidVersionAndLocationPermission return that value
        // from then on and skip the permission and GPS checks.
        networkService.getUserInfo().saveShowGeolocationItem("button_close");
    }

    @Override
    public void goOnGeolocation() {
        // "gps_off" opens location settings, "no_location_permission" opens this app's details
        // page, and any other state does nothing.
        if (adapter.getShowGeolocationItem().equals("gps_off")) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            if (adapter.getShowGeolocationItem().equals("no_location_permission")) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + requireActivity().getApplication().getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }
            }
        }
    }

    void onResult(int resultCode, FilterParams filterParams) {
        // Cancelled results and results without filter data leave the current filter and list
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (filterParams != null) {
                Map<String, String> facebookValuesToSum = new HashMap<>();
                facebookValuesToSum.put("sortType", filterParams.getSortType());
                facebookValuesToSum.put("payCard", String.format("%s", filterParams.isPayCard()));
                facebookValuesToSum.put("payOnline", String.format("%s", filterParams.isPayOnline()));
                facebookValuesToSum.put("promo", String.format("%s", filterParams.isPromo()));
                facebookValuesToSum.put("bonus", String.format("%s", filterParams.isBonus()));
                facebookValuesToSum.put("cuisineId", String.format("%d", filterParams.getCuisineId()));
                MyApplication.facebookEvent("Filters", facebookValuesToSum);

                this.filterParams = filterParams;
                // Saves the sort type so init() restores it next time.
                networkService.getUserInfo().saveSort(this.filterParams.getSortType());

                fabFilter.setImageResource(this.filterParams.isFilterActive() ? R.drawable.fab_filter_active : R.drawable.fab_filter);

                // Picks the empty-state text before reloading, so an empty result explains whether
                // the filter caused it.
                if (this.filterParams.isFilterActive()) {
                    initEmptyFilter();
                } else {
                    initEmptyList();
                }

                // Any filter change restarts paging at offset 0 with the full progress view.
                getRestrauntsList(0, true);
            }
        }
    }

    public String getNowSearch() {
        return nowSearch;
    }

    public void fromVoiceSearch(String searchText) {
        // The recognized text comes back as VoiceSearchResponse and is applied in
        // onEvent(VoiceSearchResponse).
        networkService.voiceSearch(searchText);
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        nowSearch = query;
        goSearch();
        // Returning false leaves the SearchView's default handling of the text change in place.
        return false;
    }

    private void goSearch() {
        // Sends two requests, menu items and organizations, both from offset 0; an empty query
        // instead shows the filter button and the list and restores the shadow.
        if (nowSearch.length() > MIN_SEARCH_LENGTH) {
            networkService.searchMenuItemList(0, nowSearch);
            networkService.searchOrgList(0, nowSearch);
        } else {
            fabFilter.show(true);
            viewFlipperRestraunt.setDisplayedChild(VIEW_LIST);
            ((MainActivity) requireActivity()).onShowShadow();
        }
    }

    @Subscribe
    public void onEvent(OrgsListSearchResponse response) {
        // Only a reply to a non-empty query switches to search mode and hides the shadow, so a
        // late reply after the query was cleared does not leave the list screen.
        if (nowSearch.length() > MIN_SEARCH_LENGTH &&
                viewFlipperRestraunt.getDisplayedChild() != VIEW_SEARCH) {
            ((MainActivity) requireActivity()).onHideShadow();
            viewFlipperRestraunt.setDisplayedChild(VIEW_SEARCH);
        }

        int status = response.getStatus();
        // Status 0 shows search content and 1 shows the error pane; any other status leaves the
        // pane as it is.
        switch (status) {
            case 0:
                if (viewFlipperSearchFood.getDisplayedChild() != VIEW_CONTENT) {
                    viewFlipperSearchFood.setDisplayedChild(VIEW_CONTENT);
                }
                break;

            case 1:
                if (viewFlipperSearchFood.getDisplayedChild() != VIEW_ERROR) {
                    viewFlipperSearchFood.setDisplayedChild(VIEW_ERROR);
                }
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(VoiceSearchResponse response) {
        int status = response.getStatus();
        switch (status) {
            case 0:
                // On success the heard text becomes the query, and the reply's type selects the
                // pager tab by position (0 All, 1 Food, 2 Restaurant).
                nowSearch = response.getResult().getUsedHypothesis();
                searchView.setQuery(response.getResult().getUsedHypothesis(), false);
                searchView.setFocusable(true);
                viewPager.setCurrentItem(response.getResult().getType());
                break;

            case 1:
            default:
                break;
        }
        // The same mode and status handling as onEvent(OrgsListSearchResponse) follows.
        if (nowSearch.length() > MIN_SEARCH_LENGTH &&
                viewFlipperRestraunt.getDisplayedChild() != VIEW_SEARCH) {
            ((MainActivity) requireActivity()).onHideShadow();
            viewFlipperRestraunt.setDisplayedChild(VIEW_SEARCH);
        }

        switch (status) {
            case 0:
                if (viewFlipperSearchFood.getDisplayedChild() != VIEW_CONTENT) {
                    viewFlipperSearchFood.setDisplayedChild(VIEW_CONTENT);
                }
                break;

            case 1:
                if (viewFlipperSearchFood.getDisplayedChild() != VIEW_ERROR) {
                    viewFlipperSearchFood.setDisplayedChild(VIEW_ERROR);
                }
            default:
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Submitting does nothing extra, because searching already happens on every text change.
        return false;
    }

    @Override
    public void updateRestList() {
        // After login, reloads the list or repeats the current search, whichever is on screen.
        onButtonRetryClick();
    }

    /**
     * Returns the geolocation hint state. Saved "have_order" or "button_close" are returned
     * unchanged; otherwise a missing fine location permission on API 23+ gives
     * "no_location_permission", and if the permission is granted the GPS check decides. Permission
     * and GPS results are saved back to user info.
     */
    private String checkAndroidVersionAndLocationPermission() {
        String result;
        String showGeolocationItem = networkService.getUserInfo().getShowGeolocationItem();
        if (showGeolocationItem.equals("have_order")) {
            result = showGeolocationItem;
        } else if (showGeolocationItem.equals("button_close")) {
            result = showGeolocationItem;
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    result = "no_location_permission";
                    networkService.getUserInfo().saveShowGeolocationItem(result);
                } else {
                    result = isOnGPS();
                }
            } else {
                result = isOnGPS();
            }
        }
        return result;
    }

    /**
     * Returns "gps_off" only when the GPS provider exists and is disabled and the network provider
     * also exists and is disabled; for example, a device without a network provider with GPS
     * disabled still gets "gps_on".
     */
    private String isOnGPS() {
        String result;

        if (locationManager == null) {
            locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationManager != null) {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                        !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    result = "gps_off";
                    networkService.getUserInfo().saveShowGeolocationItem(result);
                } else {
                    result = "gps_on";
                    networkService.getUserInfo().saveShowGeolocationItem(result);
                }
            } else {
                result = "gps_on";
                networkService.getUserInfo().saveShowGeolocationItem(result);
            }
        } else {
            // Without a location service the result is "gps_off", but it is not saved, unlike the
            // other outcomes.
            result = "gps_off";
        }

        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_restraunts_list;
    }
}
