/*
 * Carousel screen of bonus dishes loaded page by page through the network service. Each page is a
 * BonusCardInCarouselFragment that carries the goFromCart flag. Responses for other categories are
 * ignored, and each accepted page of results is appended to items before the interface is
 * refreshed.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgMenuItemListResponse;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentCardInCarouselFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentCarouselActivity;

public class BonusCarouselActivity extends ParentCarouselActivity implements ParentCardInCarouselFragment.OnDishesCardClickListener {

    public static void show(Activity activity, long id, ArrayList<ZakaItem> items, int selPos, String name, boolean goFromCart) {
        // The selected position is stored in the intent under totalCount.
        Intent targetActivity = BonusCarouselActivity_.intent(activity)
                .itemId(id)
                .items(items)
                .totalCount(selPos)
                .titleSubCategory(name)
                .goFromCart(goFromCart)
                .get();

        showWithAnimation(activity, targetActivity);
    }

    /**
     * Handed to every page fragment, where it decides what happens after a bonus dish is added.
     */
    protected boolean goFromCart;

    @Override
    protected void loadData(int page, boolean isInit, int count) {
        getDishesList(page, isInit, count);
    }

    private void getDishesList(int page, boolean isInit, int count) {
        // The progress view is shown only on the first load, not on later pages.
        if (isInit) setProgressView();
        networkService.getDishesList(categoryId, page, count);
    }

    @Subscribe
    public void onEvent(OrgMenuItemListResponse response) {
        // The response bundle is read as the category id the request was made for; responses for
        // any other category are dropped.
        long requestId = (Long) response.getBundle();
        if (requestId != categoryId)
            return;

        if (onErrorHandler(response)) return;

        // Pages accumulate: each response is appended to items rather than replacing it.
        items.addAll(response.getResult().getList());

        setContentToInterface();
    }

    @Override
    protected Fragment createPageFragment(ZakaItem cat, int position) {
        return BonusCardInCarouselFragment.newInstance(cat, position, goFromCart);
    }
}
