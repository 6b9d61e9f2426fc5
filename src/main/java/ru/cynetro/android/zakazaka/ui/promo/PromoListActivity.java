/*
 * Hosts the restaurant promo list for one org, whose id and name come from the intent extras. The
 * toolbar shows the org name with the promo subtitle under it, or only the promo subtitle as the
 * title when no name is given.
 */
package ru.cynetro.android.zakazaka.ui.promo;

import android.app.Activity;
import android.text.TextUtils;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntPromoListFragment;

public class PromoListActivity extends ParentCartActivity {

    protected long orgId;

    protected String orgTitle;

    public static void show(Activity activity, long orgId, String orgName) {
        PromoListActivity_.IntentBuilder_ intentBuilder_ = PromoListActivity_.intent(activity);
        // The launched class reads orgId and orgTitle back from these extras before init runs.
        showWithAnimation(activity, intentBuilder_.orgId(orgId).orgTitle(orgName).get());
    }

    protected void init() {
        setSupportActionBar(toolbar);
        if (!TextUtils.isEmpty(orgTitle)) {
            toolbar.setTitle(orgTitle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(getResources().getString(R.string.promo_list_activity_subtitle));
            }
        } else {
            toolbar.setTitle(getResources().getString(R.string.promo_list_activity_subtitle));
        }
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // its restored fragment and does not stack a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, RestrauntPromoListFragment.newInstance(orgId, orgTitle))
                    .commit();
        }
    }
}
