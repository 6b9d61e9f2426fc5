/*
 * Fragment that loads an organisation's bonus items page by page and opens the carousel when one
 * is tapped. loadData requests a page, and the reply arrives as an OrgMenuItemScoreListResponse
 * event on the bus. onEvent then tags each item with the org's id, name and minimum order sum
 * before appending the page to the adapter.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgMenuItemScoreListResponse;

@EFragment
public class BonusListFragment extends ParentBonusListFragment implements BonusListAdapter.OnItemOrderClickListener {

    public static BonusListFragment newInstance(final ZakaOrg zakaOrg) {
        // The builder sets the org as the fragment's org argument.
        BonusListFragment fragment = BonusListFragment_.builder().org(zakaOrg).build();
        return fragment;
    }

    @Override
    protected void loadData(int currentPage, boolean showProgress) {
        getBonusList(currentPage, showProgress);
    }


    protected void getBonusList(int page, boolean showProgress) {
        if (showProgress) {
            setProgressView();
        }
        // Nothing is returned here; the response is posted to MyApplication.BUS and handled in
        // onEvent.
        networkService.getOrgScoreItemList(org.getId(), page, MyApplication.BUS);
    }

    @Subscribe
    public void onEvent(OrgMenuItemScoreListResponse response) {
        // Refreshing is stopped before the error check, so the indicator clears whether or not the
        // request failed.
        recyclerView.setRefreshing(false);
        // The handler is told whether the list is still empty. When it reports an error, the
        // response is dropped and nothing is added.
        if (onErrorHandler(response, adapter.getItemCount() == 0, rootView)) {
            return;
        } else {
            for (int i = 0; i <= response.getResult().size() - 1; i++) {
                // Each item is tagged with org data here, before it reaches the adapter, so that
                // later cart checks can match it by org id.
                response.getResult().get(i).setOrgID(org.getId());
                response.getResult().get(i).setOrgName(org.getName());
                response.getResult().get(i).setDeliveryMinSumm(org.getMinOrderSum());
            }
            setDataView();
            // Appends rather than replaces, so pages build up across loads.
            adapter.addData(response.getResult(), response.getResult().size());
        }
    }

    @Override
    public void onOpenDishesCarouselClick(long itemId, ArrayList<ZakaItem> items, int totalItems) {
        // Passes the org name, the tapped id, and the loaded list with its total.
        BonusCarouselActivity.show(getActivity(), itemId, items,totalItems,
                 org.getName(), false);
    }
}
