/*
 * Base activity that shows a list of dishes as a swipeable carousel of card fragments, repeated so
 * that it feels endless. init sets the toolbar titles, then either shows the pages at once or asks
 * the subclass to load the missing items. Once the data is complete, setContentToInterface builds
 * the pager, jumps to the chosen dish near the middle of the repeated range and switches the
 * flipper to content. A ViewFlipper swaps between progress, content and error children.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.base;

import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;

public abstract class ParentCarouselActivity extends ParentCartActivity implements ParentCardInCarouselFragment.OnDishesCardClickListener {
    /**
     * Child indexes of viewFlipper; they must match the order of its children in the layout.
     */
    public static final int VIEW_PROGRESS = 0;
    public static final int VIEW_CONTENT = 1;
    public static final int VIEW_ERROR = 2;

    public static final int REQ_CAROUSEL = 150;

    protected ViewFlipper viewFlipper;
    protected ViewPager viewPager;
    private CarouselInginityPagerAdapter adapter;

    /**
     * Each dish repeats this many times in the pager, so a swipe rarely reaches either end.
     */
    public static final int LOOPS = 1000;

    protected long itemId;
    protected long orgId;
    protected long categoryId;
    protected ArrayList<ZakaItem> items;

    protected String titleCategory;
    protected String titleSubCategory;
    protected int totalCount;

    protected void init() {
        setSupportActionBar(toolbar);

        // With a category title, the subcategory becomes the action bar subtitle; without one, the
        // subcategory is used as the main title.
        if (!TextUtils.isEmpty(titleCategory)) {
            toolbar.setTitle(titleCategory);
            if (getSupportActionBar() != null)
                getSupportActionBar().setSubtitle(titleSubCategory);
        } else {
            toolbar.setTitle(titleSubCategory);
        }

        // Loads only the remainder: with 20 of 35 items present, offset is 20 and loadMax is 15.
        if (totalCount == items.size()) {
            setContentToInterface();
        } else {
            loadData(items.size(),
                    true,
                    totalCount - items.size());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adapter != null) {
            itemId = adapter.getItemId(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.getItem(viewPager.getCurrentItem()).onResume();
        }
    }

    protected void onButtonRetryClick() {
        loadData(items.size(),
                true,
                totalCount - items.size());
    }

    protected abstract void loadData(int offset, boolean isRetry, int loadMax);

    protected void setContentToInterface() {
        adapter = new CarouselInginityPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Starts in the middle of the repeated range on the page for itemId, so the user can swipe
        // either way.
        viewPager.setCurrentItem(getStartPosition(itemId), false);
        // Keeps up to five pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the pager's existing fragment for that page when there
                // is one, and the rebind refreshes its cart-dependent views.
                ParentCardInCarouselFragment fragment = (ParentCardInCarouselFragment) adapter.instantiateItem(viewPager, position);
                if (fragment != null)
                    fragment.bindItem();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        setDataView();
    }

    protected void setDataView() {
        if (viewFlipper.getDisplayedChild() != VIEW_CONTENT)
            viewFlipper.setDisplayedChild(VIEW_CONTENT);
    }

    protected void setProgressView() {
        if (viewFlipper.getDisplayedChild() != VIEW_PROGRESS)
            viewFlipper.setDisplayedChild(VIEW_PROGRESS);
    }

    protected void setErrorView() {
        if (viewFlipper.getDisplayedChild() != VIEW_ERROR)
            viewFlipper.setDisplayedChild(VIEW_ERROR);
    }

    /**
     * A non-zero status switches to the error view and returns true, so the caller can stop
     * handling the response.
     */
    protected boolean onErrorHandler(BaseResponse responce) {
        if (responce.getStatus() != 0) {
            setErrorView();
            return true;
        }

        return false;
    }

    @Override
    public void onDishesCardClick(int positionOfCard) {
        // Tapping the centred card closes the carousel, using the exit transition on API 21 and
        // above; tapping a side card scrolls to it instead.
        if (viewPager.getCurrentItem() == positionOfCard) {
            if (Build.VERSION.SDK_INT >= 21) {
                finishAfterTransition();
            } else {
                finish();
            }
        } else {
            viewPager.setCurrentItem(positionOfCard, true);
        }
    }

    public class CarouselInginityPagerAdapter extends FragmentPagerAdapter {
        CarouselInginityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Maps a page back to a dish by remainder: with 4 items, page 2002 shows item 2.
            int dataPos = position % items.size();
            ZakaItem item = items.get(dataPos);
            return createPageFragment(item, position);
        }

        @Override
        public int getCount() {
            // Zero when items is empty.
            return LOOPS * items.size();
        }

        /**
         * Skips the superclass, so pages are never detached when they scroll off.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // do nothing
        }

        @Override
        public long getItemId(int position) {
            // Example: with 4 items, page 5 gives 5 * 1000 + 1 = 5001.
            return position * LOOPS + position % items.size();
        }
    }

    /**
     * Returns the index of the dish with that id plus the first page; when no dish matches, the
     * index equals items.size(). Example: with 4 items and a match at index 2, the result is 2 +
     * 2000 = 2002, which the adapter maps back to item 2.
     */
    private int getStartPosition(long pointerId) {
        int position = 0;

        for (ZakaItem pointer : items) {
            if (pointer.getId() == pointerId)
                break;

            position++;
        }

        return position + getFirstPage();
    }

    private int getFirstPage() {
        // LOOPS is even, so this is always a multiple of items.size(), and the page it names shows
        // item 0.
        return LOOPS * items.size() / 2;
    }

    protected abstract Fragment createPageFragment(ZakaItem pointer, int pageNumber);
}
