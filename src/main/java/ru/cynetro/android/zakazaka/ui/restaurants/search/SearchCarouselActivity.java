/*
 * Shows a list of dishes as a swipeable carousel that appears endless. The pager holds
 * items.size() times LOOPS pages and maps each page to an item by modulo. It starts in the middle,
 * so the user can swipe far in both directions. Each time a page is selected, its fragment is
 * asked to bind its item. A card click on the current page closes the activity, and a click on any
 * other page scrolls to it.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentCardInCarouselFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.DishesCardInCarouselFragment;

public class SearchCarouselActivity extends ParentCartActivity implements ParentCardInCarouselFragment.OnDishesCardClickListener {


    /**
     * orgName becomes the toolbar title, and all values travel as intent extras.
     */
    public static void show(Activity context, long id, ArrayList<ZakaItem> items, String orgName, boolean fromSearch) {
        showWithAnimation(context, SearchCarouselActivity_.intent(context).itemId(id).items(items).title(orgName).fromGlobalSearch(fromSearch).get());
    }

    protected long itemId;

    protected ArrayList<ZakaItem> items;

    protected String title;

    protected boolean fromGlobalSearch;


    protected ViewPager viewPager;

    private CarouselInginityPagerAdapter adapter;

    protected void init() {

        setTitle(title);

        adapter = new CarouselInginityPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getStartPosition(itemId));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the fragment already attached for that position when
                // there is one, so this binds the page being shown rather than a new copy.
                ParentCardInCarouselFragment fragment = (ParentCardInCarouselFragment) adapter.instantiateItem(viewPager, position);
                if (fragment != null){
                    fragment.bindItem();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private int getStartPosition(long itemId){
        int position = 0;

        for (ZakaItem item : items){
            // Example: with 10 items and the match at index 3, the result is 3 + 5000 = page 5003,
            // and 5003 % 10 shows item 3. If nothing matches, the position ends at items.size().
            if (item.getId() == itemId) break;
            ++position;
        }

        return position + getFirstPage();
    }

    /**
     * FOR INFINITY VIEWPAGER
     * */
    public static final int LOOPS = 1000;

    private int getFirstPage() {
        // Equals items.size() * 500, which is always a multiple of the list size, so this page
        // maps to item 0.
        return (items.size() * LOOPS) / 2;
    }

    @Override
    public void onDishesCardClick(int position) {
        if (viewPager.getCurrentItem() == position) {
            // finishAfterTransition plays the reverse activity transition on API 21 and above;
            // older versions just finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        } else {
            viewPager.setCurrentItem(position, true);
        }
    }

    public class CarouselInginityPagerAdapter extends FragmentPagerAdapter {

        public CarouselInginityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo wraps the page index back into the list, while the fragment receives the
            // unwrapped page index.
            ZakaItem item = items.get(position % items.size());
            ZakaOrg zakaOrg = new ZakaOrg();
            zakaOrg.setId(item.getOrgID());
            return DishesCardInCarouselFragment.newInstance(item, position, fromGlobalSearch);
        }

        @Override
        public int getCount() {
            return items.size() * LOOPS;
        }
    }



}
