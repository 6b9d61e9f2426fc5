/*
 * Shows the terms of use with an accept button. Accepting stores that the terms were read. On a
 * first run (HelloScreenActivity and ProductTourActivity pass false) it then goes on to the start
 * screen and the banner, as HelloScreenActivity does once the terms are read; from the drawer
 * (MainActivity passes true) it just closes.
 */
package ru.cynetro.android.zakazaka.ui.agreement;

import android.app.Activity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.ParentActivity;
import ru.cynetro.android.zakazaka.ui.banner.BannerActivity;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity;

@EActivity(R.layout.activity_agreement)
public class AgreementActivity extends ParentActivity {

    /**
     * True when opened from the main screen's drawer, false on a first run.
     */
    @Extra
    protected boolean fromMenu;

    public static void show(Activity activity, boolean fromMenu) {
        AgreementActivity_.intent(activity).fromMenu(fromMenu).start();
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.screen_agreement_title;
    }

    @Click(R.id.buttonAgreementAccept)
    protected void onAcceptClick() {
        networkService.getUserInfo().saveReadAgreement(true);
        if (!fromMenu) {
            NewStartScreenActivity.show(this, false);
            BannerActivity.show(this, false);
        }
        finish();
    }
}
