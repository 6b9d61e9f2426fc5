/*
 * Shows an organization's menu as swipeable tabs, one page per category. show() packs the title,
 * org, selected category id and category list into an Intent. Once the views are bound, init()
 * installs a CategoriesPagerAdapter that flattens the parent/child categories into pages and
 * repeats them LOOPS times, so swiping appears to wrap around. The adapter constructor also
 * computes selectedPosition, which init reads right after creating it. Both the initial selection
 * and every page change report the category name to the Facebook event helper and to MyTracker.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.my.tracker.MyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgMenuCategory;
import ru.cynetro.android.zakazaka.model.OrgMenuChildCategoryImpl;
import ru.cynetro.android.zakazaka.model.OrgMenuParentCategoryImpl;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;
import ru.cynetro.android.zakazaka.ui.model.OrgChildMenuCategory;
import ru.cynetro.android.zakazaka.ui.model.OrgMenuCategory;
import ru.cynetro.android.zakazaka.ui.model.OrgParentMenuCategory;

public class CategoriesActivity extends ParentCartActivity {

    /**
     * How many times the page list repeats in the pager. getCount is pages × LOOPS and the start
     * sits in the middle, so about LOOPS/2 full cycles are available in each direction. For
     * example, 4 pages give 80 pager items, starting at 40.
     */
    public static final int LOOPS = 20;

    protected ZakaOrg org;

    protected String title;

    /**
     * Matched against page ids in the adapter constructor. If no page matches, selectedPosition
     * stays 0, which is the first page of the first copy.
     */
    protected long selectedCategoryId;

    protected ArrayList<ZakaOrgMenuCategory> categories;

    protected PagerSlidingTabStrip tabs;

    protected ViewPager viewPager;

    /**
     * Written by the adapter constructor and read by init. It is a pager index across all copies,
     * not an index into the page list.
     */
    private int selectedPosition;

    public static void show(Activity activity, String orgName, long categoryId, ArrayList<ZakaOrgMenuCategory> categories, ZakaOrg org) {
        // Built through CategoriesActivity_, whose injectExtras_ copies these extras back into the
        // fields above on the receiving side.
        Intent intent = CategoriesActivity_.intent(activity)
                .title(orgName)
                .org(org)
                .selectedCategoryId(categoryId)
                .categories(categories)
                .get();

        showWithAnimation(activity, intent);
    }

    protected void init() {
        setTitle(title);
        // The adapter must be constructed before setCurrentItem, because its constructor is what
        // sets selectedPosition.
        viewPager.setAdapter(new CategoriesPagerAdapter(getSupportFragmentManager(), categories));
        // Passing false jumps directly to the page instead of animating across the pages in
        // between.
        viewPager.setCurrentItem(selectedPosition, false);

        // Bound after the adapter is set so the strip can read the page titles.
        tabs.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pager positions span LOOPS copies, and the modulo maps a position back to a list
                // index. For example, with 5 entries, position 52 gives index 2.
                List<OrgChildMenuCategory> pages = ((CategoriesPagerAdapter) viewPager.getAdapter()).categories;
                position = position % pages.size();
                Map<String, String> paramsFacebook = new HashMap<>();
                paramsFacebook.put("category_name", pages.get(position).getName());
                paramsFacebook.put("click_type", "swipe");

                // "swipe" marks a page change, while the adapter sends "tap" for the initially
                // selected category.
                MyApplication.facebookEvent("Menu_Category", paramsFacebook);

                Map<String, String> trackerParams = new HashMap<>();
                trackerParams.put("category_name", pages.get(position).getName());
                MyTracker.trackEvent("menuCategory", trackerParams);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // viewPager is only set once views are bound. Clearing removes the listener that init
        // added.
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }

    /**
     * A non-static inner class, so it reads org and selectedCategoryId and writes selectedPosition
     * of the enclosing activity.
     */
    private class CategoriesPagerAdapter extends FragmentPagerAdapter {

        /**
         * The flattened page list. Inside this class it hides the activity's categories field.
         */
        private List<OrgChildMenuCategory> categories = new ArrayList<>();

        CategoriesPagerAdapter(FragmentManager fm, List<ZakaOrgMenuCategory> initailCategories) {
            super(fm);

            List<OrgParentMenuCategory> parentCategories = new ArrayList<>();

            // Parents are entries with parent id 0. For each parent, a second pass over the whole
            // list collects its children and skips an entry whose id equals the parent's own.
            // Children whose parent id matches no parent in the list never become pages.
            for (OrgMenuCategory category : initailCategories) {
                if (category.getParentID() == 0) {
                    OrgMenuParentCategoryImpl parentCategory = new OrgMenuParentCategoryImpl(category);

                    for (OrgMenuCategory menuCategory : initailCategories) {
                        if (menuCategory.getParentID() == parentCategory.getId() && menuCategory.getId() != parentCategory.getId()) {
                            // Each child keeps its parent's name for use in the tab title.
                            parentCategory.getSubcategories().add(new OrgMenuChildCategoryImpl(menuCategory, parentCategory.getName()));
                        }
                    }

                    parentCategories.add(parentCategory);
                }
            }

            // Parents without subcategories become pages themselves, otherwise their subcategories do
            for (OrgParentMenuCategory parentCategory : parentCategories) {
                if (parentCategory.getSubcategories().size() == 0) {
                    // A childless parent is wrapped as a child-type page built from its own id,
                    // name and sort, so the page list holds a single type.
                    this.categories.add(new OrgMenuChildCategoryImpl(
                            parentCategory.getId(),
                            parentCategory.getName(),
                            parentCategory.getSort()));
                } else {
                    this.categories.addAll(parentCategory.getSubcategories());
                }
            }

            // Finds the selected category's page, offset by getFirstPage so the pager opens in the
            // middle copy. For example, with 6 pages and a match at i = 2, the result is 6×20/2 +
            // 2 = 62. Only the first match counts.
            for (int i =0; i < this.categories.size(); i++) {
                if (this.categories.get(i).getId() == selectedCategoryId) {
                    selectedPosition = getFirstPage() + i;

                    Map<String, String> paramsFacebook = new HashMap<>();
                    paramsFacebook.put("category_name", this.categories.get(i).getName());
                    paramsFacebook.put("click_type", "tap");
                    MyApplication.facebookEvent("Menu_Category", paramsFacebook);

                    Map<String, String> trackerParams = new HashMap<>();
                    trackerParams.put("category_name", this.categories.get(i).getName());
                    MyTracker.trackEvent("menuCategory", trackerParams);

                    break;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Maps the looped position to a page. Each copy of a page gets its own fragment
            // instance.
            position = position % categories.size();
            OrgChildMenuCategory category = categories.get(position);
            return DishesInCategoryFragment.newInstance(category.getId(), category.getParentName(), category.getName(), org);
        }

        @Override
        public int getCount() {
            return categories.size() * LOOPS;
        }

        private int getFirstPage() {
            // Uses integer division. Because LOOPS is even, the result is always a multiple of the
            // page count and so lands on page 0. For example, 3 pages give 30, and 30 % 3 = 0.
            return categories.size() * LOOPS / 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            position = position % categories.size();
            OrgChildMenuCategory category = categories.get(position);

            // A page without a parent name shows only its own name. A child shows "Parent -
            // Child".
            if (TextUtils.isEmpty(category.getParentName())) {
                return category.getName();
            }

            return category.getParentName() + " - " + category.getName();
        }

        @Override
        public long getItemId(int position) {
            // The raw position serves as the id, so FragmentPagerAdapter treats each looped
            // position as a separate fragment.
            return position;
        }
    }
}
