/*
 * Shows the list of score items. loadData asks the network service for a page starting at an
 * offset, and the matching ScoreItemsResponse arrives through an EventBus subscription. The
 * response stops the refresh indicator and appends the page to the adapter, unless the error
 * handler has taken over. Tapping an item opens the carousel screen.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.responses.ScoreItemsResponse;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusListAdapter;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.ParentBonusListFragment;

public class ScoreItemsFragment extends ParentBonusListFragment implements BonusListAdapter.OnItemOrderClickListener {

    public static ScoreItemsFragment newInstance() {
        // Builds the ScoreItemsFragment_ subclass with no arguments set, so none of its argument
        // fields are filled.
        return ScoreItemsFragment_.builder()
                .build();
    }

    @Override
    protected void loadData(int offset, boolean showProgress) {
        if (showProgress) {
            setProgressView();
        }
        // Nothing is returned here; the page comes back later as a ScoreItemsResponse handled by
        // onEvent.
        networkService.scoreItems(offset);
    }

    @Subscribe
    public void onEvent(ScoreItemsResponse response) {
        recyclerView.setRefreshing(false);
        // The second argument is true only while the adapter is still empty, which tells the
        // handler whether any data is already on screen.
        if (onErrorHandler(response, adapter.getItemCount() == 0, rootView)) {
            return;
        }
        setDataView();
        // Each page is appended; there is no branch that replaces the list.
        adapter.addData(response.getResult().getList(), response.getResult().getTotal());
    }

    @Override
    public void onOpenDishesCarouselClick(long restrauntId, ArrayList<ZakaItem> items, int selectedPosition) {
        ScoreItemsCarouselActivity.show(getActivity(), restrauntId, items, selectedPosition, getString(R.string.drawerScoreScreen));
    }

}
