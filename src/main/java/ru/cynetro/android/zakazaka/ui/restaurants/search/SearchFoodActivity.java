/*
 * Runs a search across food and restaurants while the user types. Query text from the toolbar
 * SearchView is stored, sent to every fragment in the three-page pager, and, once it has at least
 * three characters, sent as two network searches. The two search responses arrive through EventBus
 * subscriptions and switch a ViewFlipper between content and error children. The view fields are
 * assigned from outside this class, and init() must run only after they are set.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.MenuItemsListSearchResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgsListSearchResponse;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;

import timber.log.Timber;

public class SearchFoodActivity extends ParentCartActivity implements SearchView.OnQueryTextListener {

    /**
     * Number of pager pages returned by getCount; it must match the TAB_ positions handled by
     * getItem and getPageTitle.
     */
    public static final int TAB_COUNT = 3;
    
    public static final int TAB_ALL = 0;
    public static final int TAB_FOOD = 1;
    public static final int TAB_REST = 2;

    /**
     * Child indices passed to viewFlipper.setDisplayedChild, so they must follow the order of the
     * flipper's children in the layout.
     */
    public static final int VIEW_PROGRESS = 0;
    public static final int VIEW_CONTENT = 1;
    public static final int VIEW_ERROR = 2;


    protected PagerSlidingTabStrip tabs;

    protected ViewPager viewPager;

    protected ViewFlipper viewFlipper;

    /**
     * Latest query text; it starts empty, so a retry before any typing sends nothing because of
     * the length check in goSearch.
     */
    private String nowSearch = "";

    /**
     * The intent targets SearchFoodActivity_, so the started instance gets its views and services
     * wired before init() runs.
     */
    public static void show(@NonNull Activity activity) {
        Intent intent = SearchFoodActivity_.intent(activity).get();
        showWithAnimation(activity, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The parent's menu setup runs first, and the search menu is then inflated into the same
        // menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search_food, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search_food);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.searchFoodSearchViewHint));

        SearchView.SearchAutoComplete theTextArea = searchView.findViewById(R.id.search_src_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            theTextArea.setTextCursorDrawable(R.drawable.search_view_cursor);
        } else {
            // Older platforms have no public API for the cursor drawable
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(theTextArea, R.drawable.search_view_cursor);
            } catch (Exception e) {
                // A failed reflective write is only logged at debug level, and the field keeps the
                // platform's default cursor.
                Timber.d(e);
            }
        }

        // Expands the search action at once, so the field is ready for typing without a tap on the
        // icon.
        searchView.onActionViewExpanded();

        return true;
    }

    @SuppressWarnings("ConstantConditions")
    protected void init() {
        // With three pages, a limit of 2 keeps every page attached from any position, so all three
        // fragments are present when onQueryTextChange loops over the fragment manager.
        viewPager.setOffscreenPageLimit(2);
        setTitle(getString(R.string.searchFoodTitle));
        SearchFoodPagerAdapter searchFoodPagerAdapter = new SearchFoodPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(searchFoodPagerAdapter);
        tabs.setViewPager(viewPager);
        setDataView();
    }

    protected void onButtonRetryClick() {
        goSearch();
    }

    protected void setDataView() {
        if (viewFlipper.getDisplayedChild() != VIEW_CONTENT) viewFlipper.setDisplayedChild(VIEW_CONTENT);
    }

    protected void setProgressView() {
        if (viewFlipper.getDisplayedChild() != VIEW_PROGRESS) viewFlipper.setDisplayedChild(VIEW_PROGRESS);
    }

    protected void setErrorView() {
        if (viewFlipper.getDisplayedChild() != VIEW_ERROR) viewFlipper.setDisplayedChild(VIEW_ERROR);
    }

    /**
     * Status 1 shows the error view and any other status shows content; both searches post their
     * own response, so whichever arrives last decides the view.
     */
    @Subscribe
    public void onEvent(MenuItemsListSearchResponse menuItemsListSearchResponse) {
        if (menuItemsListSearchResponse.getStatus() == 1) {
            setErrorView();
        } else {
            setDataView();
        }
    }

    @Subscribe
    public void onEvent(OrgsListSearchResponse orgsListSearchResponse) {
        if (orgsListSearchResponse.getStatus() == 1) {
            setErrorView();
        } else {
            setDataView();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every fragment gets the raw text, even when it is shorter than three characters, before
        // the activity sends its own requests.
        nowSearch = newText;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int y=0; y<=fragments.size()-1; y++) {
            ((SearchInterface) fragments.get(y)).goSearch(nowSearch);
        }
        goSearch();
        // Returning false leaves SearchView's default handling in place, as onQueryTextSubmit also
        // does.
        return false;
    }

    private void goSearch() {
        // Example: "pi" sends nothing; "piz" sends a menu-item search and an organization search,
        // both with 0 as the first argument.
        if (nowSearch.length() >= 3) {
            networkService.searchMenuItemList(0, nowSearch);
            networkService.searchOrgList(0, nowSearch);
        }
    }

    private class SearchFoodPagerAdapter extends FragmentPagerAdapter {

        SearchFoodPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position outside the three tab constants falls back to the all-results fragment.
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
