/*
 * Carousel of score items that loads further pages from the server. show packs the starting item
 * id, the items already loaded, the total count and the subtitle into the intent. The parent calls
 * loadData for each page, which asks networkService.scoreItems. The ScoreItemsResponse event then
 * appends that page to items and refreshes the display. Each page is shown as a
 * BonusCardInCarouselFragment.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.responses.ScoreItemsResponse;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentCardInCarouselFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentCarouselActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusCardInCarouselFragment;

public class ScoreItemsCarouselActivity extends ParentCarouselActivity implements ParentCardInCarouselFragment.OnDishesCardClickListener {

    public static void show(Activity activity, long itemId, ArrayList<ZakaItem> items, int totalCount, String titleSubCategory) {
        showWithAnimation(activity, ScoreItemsCarouselActivity_.intent(activity)
                .itemId(itemId)
                .items(items)
                .totalCount(totalCount)
                .titleSubCategory(titleSubCategory).get());
    }

    @Override
    protected void loadData(int page, boolean isLoadFromStart, int limit) {
        getDishesList(page, isLoadFromStart, limit);
    }

    private void getDishesList(int page, boolean isLoadFromStart, int limit) {
        // The progress view is shown only for a load from the start, so fetching later pages keeps
        // the current cards on screen.
        if (isLoadFromStart) {
            setProgressView();
        }
        networkService.scoreItems(page, limit);
    }

    @Subscribe
    public void onEvent(ScoreItemsResponse response) {
        // When onErrorHandler returns true, the response was taken as an error and nothing is
        // appended.
        if (onErrorHandler(response)) return;
        items.addAll(response.getResult().getList());
        setContentToInterface();
    }

    @Override
    protected Fragment createPageFragment(ZakaItem currentItem, int position) {
        return BonusCardInCarouselFragment.newInstance(currentItem, position, false);
    }
}
