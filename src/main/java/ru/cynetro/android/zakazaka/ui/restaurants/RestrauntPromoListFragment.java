/*
 * The promotions of one restaurant (PromoListActivity, opened from that restaurant's menu or from
 * a push that opened the restaurant first): loads org.promo.list for the org. The
 * go-to-restaurant button closes the list, which goes back to the restaurant screen below it.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgPromoListResponse;
import ru.cynetro.android.zakazaka.ui.promo.ParentPromoListFragment;

@EFragment
public class RestrauntPromoListFragment extends ParentPromoListFragment {

    @FragmentArg
    protected long orgId;

    /**
     * The org name is shown by the host's toolbar, so only the id is kept.
     */
    public static Fragment newInstance(long orgId, String orgName) {
        return RestrauntPromoListFragment_.builder().orgId(orgId).build();
    }

    @Override
    protected void loadData() {
        networkService.getOrgPromoList(orgId);
    }

    @Override
    protected String getGoToRestrText() {
        return getString(R.string.promoGoToRestr);
    }

    @Subscribe
    public void onEvent(OrgPromoListResponse response) {
        if (onErrorHandler(response, true)) return;
        setDataView();
        adapter.setData(response.getResult());
    }

    @Override
    public void onPromoGoToRestrClick(ZakaOrg org) {
        requireActivity().finish();
    }
}
