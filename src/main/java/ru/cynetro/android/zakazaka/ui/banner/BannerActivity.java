/*
 * A banner over the current screen: a picture, a title, a line of text and a close button.
 * HelloScreenActivity shows it on start (false) over the start screen; MainActivity shows it
 * after an order was placed (true, on ShowBannerEvent), and then it thanks for the order.
 */
package ru.cynetro.android.zakazaka.ui.banner;

import android.app.Activity;

import androidx.appcompat.widget.AppCompatTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.ParentActivity;

@EActivity(R.layout.activity_banner)
public class BannerActivity extends ParentActivity {

    /**
     * True when shown after a placed order, false when shown on start.
     */
    @Extra
    protected boolean afterOrder;

    @ViewById
    protected AppCompatTextView textViewBannerTitle;

    @ViewById
    protected AppCompatTextView textViewBannerText;

    public static void show(Activity activity, boolean afterOrder) {
        BannerActivity_.intent(activity).afterOrder(afterOrder).start();
    }

    @AfterViews
    protected void init() {
        textViewBannerTitle.setText(afterOrder ? R.string.screen_banner_order_title : R.string.screen_banner_start_title);
        textViewBannerText.setText(afterOrder ? R.string.screen_banner_order_text : R.string.screen_banner_start_text);
    }

    @Click(R.id.buttonBannerClose)
    protected void onCloseClick() {
        finish();
    }
}
