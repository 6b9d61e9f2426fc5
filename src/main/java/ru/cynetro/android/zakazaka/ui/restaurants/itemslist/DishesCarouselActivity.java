/*
 * Carousel screen that pages through the dishes of one category of one organisation. When
 * ParentCarouselActivity asks loadData for more, this class requests a page through
 * networkService. When an OrgMenuItemListResponse for the same category arrives, its list is
 * appended to items and setContentToInterface redraws the pages. Each page is a
 * DishesCardInCarouselFragment with fromGlobalSearch false.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgMenuItemListResponse;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentCarouselActivity;

public class DishesCarouselActivity extends ParentCarouselActivity {

    /**
     * Everything travels as intent extras, including the items already loaded and their total, so
     * the carousel starts from the caller's list.
     */
    public static void show(Activity activity, long orgId, long categoryId, long itemId, ArrayList<ZakaItem> items, int totalCount, String title, String subTitle) {
        showWithAnimation(activity, DishesCarouselActivity_.intent(activity)
                .orgId(orgId).categoryId(categoryId).itemId(itemId).items(items).totalCount(totalCount)
                .titleCategory(title).titleSubCategory(subTitle).get());
    }

    @Override
    protected void loadData(int nextPage, boolean showProgressView, int totalCount) {
        getDishesList(nextPage, showProgressView, totalCount);
    }

    private void getDishesList(int page, boolean setProgressView, int pageSize) {
        if (setProgressView)
            setProgressView();
        networkService.getDishesList(categoryId, orgId, page, pageSize);
    }

    @Subscribe
    public void onEvent(OrgMenuItemListResponse orgItemListResponse) {
        long categoryId = (Long) orgItemListResponse.getBundle();
        // Drops lists for other categories, so a response bundled with category 7 is ignored while
        // this screen shows 9.
        if (categoryId != this.categoryId) return;

        if (onErrorHandler(orgItemListResponse)) return;

        // New items are appended, never replacing earlier ones, so the pages grow in the order
        // responses arrive.
        items.addAll(orgItemListResponse.getResult().getList());
        setContentToInterface();
    }

    @Override
    protected Fragment createPageFragment(ZakaItem item, int position) {
        return DishesCardInCarouselFragment.newInstance(item, position, false);
    }

}
