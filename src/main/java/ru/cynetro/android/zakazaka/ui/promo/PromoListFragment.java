/*
 * Loads the full promotion list, not limited to one org, and opens the restaurant screen for the
 * org of a tapped card.
 */
package ru.cynetro.android.zakazaka.ui.promo;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.responses.PromoListResponse;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;

public class PromoListFragment extends ParentPromoListFragment {

    public static final String TAG = "PromoListFragment";

    public static PromoListFragment newInstance() {
        return PromoListFragment_.builder().build();
    }

    @Override
    protected void loadData() {
        // The reply arrives as a PromoListResponse event, handled below.
        networkService.getPromoList();
    }

    @Override
    protected String getGoToRestrText() {
        return getString(R.string.promoGoToRestr);
    }

    @Subscribe
    public void onEvent(PromoListResponse response) {
        // On error, nothing from this reply is shown. Otherwise the list view replaces the
        // progress view and the adapter receives the new items.
        if (onErrorHandler(response, true)) return;
        setDataView();
        adapter.setData(response.getResult());
    }

    @Override
    public void onPromoGoToRestrClick(ZakaOrg org) {
        // Unlike the add-to-cart path in the parent, which passes true, this passes the org's own
        // isWork value as the last argument.
        RestrauntActivity.show(getActivity(), "", 0, org.getId(), org.getName(), org.getCode(), org.isWork());
    }
}
