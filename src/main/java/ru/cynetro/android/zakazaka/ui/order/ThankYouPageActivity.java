/*
 * Shows the status of the user's recent orders and polls the server for updates. Once the views
 * are bound, init records analytics when a real order id was passed and sets up the list. Every
 * resume runs getStatus, which requests order status on this screen's own EventBus and schedules
 * itself again every 30 seconds until onPause clears the handler. The status response goes through
 * the cache into the adapter and switches the ViewFlipper between its progress, data and error
 * pages. Adapter callbacks handle calling the courier, answers to the delivery and comment
 * questions, and navigation back to MainActivity.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.snackbar.Snackbar;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderStatusResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.ui.MainActivity;
import ru.cynetro.android.zakazaka.ui.ParentActivity;
import ru.cynetro.android.zakazaka.ui.custom_views.SpacesItemDecoration;
import ru.cynetro.android.zakazaka.utils.Utils;

public class ThankYouPageActivity extends ParentActivity implements ThankYouPageAdapter.OrderStatusClickListener {

    /**
     * Drives the polling loop; pending posts are dropped before each new request and in onPause,
     * so at most one delayed poll is queued at a time.
     */
    private final Handler statusHandler = new Handler();
    /**
     * Receives the order status response; registered in onCreate and unregistered in onDestroy.
     */
    private EventBus eventBus = new EventBus();

    /**
     * Filled from the launch extras before init runs; zero means no order id was passed, and init
     * then skips the analytics events.
     */
    protected long orderId;
    protected boolean isShouldLoading;

    /**
     * Opens the screen with order id 0, so no make-order analytics are sent.
     */
    public static void show(Context context) {
        ThankYouPageActivity_.intent(context).orderId(0).start();
    }

    public static void show(Context context, long orderId) {
        ThankYouPageActivity_.intent(context).orderId(orderId).start();
    }

    protected View rootView;
    protected ViewFlipper viewFlipper;
    protected RecyclerView recyclerView;
    protected AppCompatImageView imageOrderAccepted;
    protected AppCompatTextView textViewOrderStatusTitle;

    private ThankYouPageAdapter thankYouPageAdapter;

    @Override
    protected void initActionBar() {}

    @Override
    protected int getToolbarTitle() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling each time the screen becomes visible, because onPause cancels it.
        getStatus();
    }

    @Override
    protected void onPause() {
        // Cancels the next scheduled poll, so no status requests run while the screen is in the
        // background.
        statusHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    // Called by ThankYouPageActivity_ once the views are bound.
    protected void init() {
        // Runs on every open, whether or not an order id was passed.
        networkService.getUserInfo().saveShowGeolocationItem("have_order");
        // Only a non-zero order id is reported as a make-order action to Firebase, Amplitude and
        // Branch.
        if(orderId != 0 ) {
            MyApplication.fireBaseEvent("user_action_make_order");
            Amplitude.getInstance().logEvent("user_action_make_order");
            Branch.getInstance(getApplicationContext()).userCompletedAction("user_action_make_order");
        }

        // The adapter must exist before onResume calls getStatus, which reads its item count.
        initRecyclerView();
    }

    protected void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(8));
        thankYouPageAdapter = new ThankYouPageAdapter(this);
        recyclerView.setAdapter(thankYouPageAdapter);
    }

    protected void onOpenRestListClick() {
        // Switches MainActivity to the restaurants section and then closes this screen, with the
        // transition-aware finish on Lollipop and later.
        MainActivity.show(this, R.id.drawer_restraunts);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition();
        else
            finish();
    }

    protected void onRetryClick() {
        getStatus();
    }

    private void getStatus() {
        // Drops any queued poll first, so a retry or resume does not leave two loops running.
        statusHandler.removeCallbacksAndMessages(null);
        // Profile details are requested on the application-wide bus, not on this screen's own bus.
        networkService.getProfileDetail(MyApplication.BUS);
        // The progress page appears only while the list is still empty; later polls refresh the
        // data in place.
        if (thankYouPageAdapter.getItemCount() == 0) showProgress();
        networkService.orderStatus(eventBus);
        // Schedules the next poll in 30000 ms (30 s); the loop continues until onPause clears the
        // handler.
        statusHandler.postDelayed(() -> getStatus(), 30000);
    }

    @Subscribe
    public void onEvent(OrderStatusResponse response) {
        // Status 0 counts as success and any other value shows the error page; an empty result
        // still shows the data page but leaves the title and list unchanged.
        if (response.getStatus() == 0) {
            if (!response.getResult().isEmpty()) {
                // A single order gets the singular title, and two or more get the plural one.
                textViewOrderStatusTitle.setText(getResources().getString(response.getResult().size() == 1 ? R.string.orderStatusTitleOne : R.string.orderStatusTitleMulti));
                // The adapter receives the list returned by the cache's updateOrderStatus, not the
                // raw response list.
                thankYouPageAdapter.setData(networkService.getCache().updateOrderStatus(response.getResult()));
            }
            showData();
        } else {
            showError();
        }
    }

    @Subscribe
    public void onEvent(ProfileDetailResponse response) {
        if (response.getStatus() == 0) {
            // Only a successful response overwrites the stored user data.
            networkService.getUserInfo().saveAllUserData(response.getResult());
        }
    }

    private void showProgress() {
        // Each show method first checks the displayed child, so repeated polls do not reset the
        // flipper; child 0 hides the accepted image and the title.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setDisplayedChild(0);
            imageOrderAccepted.setVisibility(View.GONE);
            textViewOrderStatusTitle.setVisibility(View.GONE);
        }
    }

    private void showData() {
        // Child 1 is the only page that shows the accepted image and the status title.
        if (viewFlipper.getDisplayedChild() != 1) {
            viewFlipper.setDisplayedChild(1);
            imageOrderAccepted.setVisibility(View.VISIBLE);
            textViewOrderStatusTitle.setVisibility(View.VISIBLE);
        }
    }

    private void showError() {
        // Child 2 hides the image and title, as the progress page does.
        if (viewFlipper.getDisplayedChild() != 2) {
            viewFlipper.setDisplayedChild(2);
            imageOrderAccepted.setVisibility(View.GONE);
            textViewOrderStatusTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Number from the last callCourier request, kept so that call() can dial it once the
     * permission check passes.
     */
    private String phoneNumber = "";

    /**
     * Request code passed to requestPermissions for CALL_PHONE.
     */
    public static final int PERMISSIONS_REQUEST_CALL = 206;

    @Override
    public void callCourier(String phone) {
        phoneNumber = phone;
        // A null or empty number only shows a snackbar and never dials.
        if (TextUtils.isEmpty(phone))
            Utils.showShackbar(this, getResources().getString(R.string.no_phone_number), rootView);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks apply from Marshmallow on; older versions dial right away.
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, a snackbar offers to open the app settings;
                // otherwise the permission is requested directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    offerAppSettings();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL);
                }
            } else call();
        } else call();
    }

    /**
     * Request code for the settings screens opened from the permission snackbar.
     */
    public static final int REQ_APP_SETTINGS = 207;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CALL || grantResults.length == 0) return;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(phoneNumber)) call();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            // Refused for good ("don't ask again"): only the app settings can grant it now.
            offerAppSettings();
        }
    }

    private void offerAppSettings() {
        Snackbar.make(rootView, getResources().getString(R.string.need_permission_for_call), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.settings), view -> {
            try {
                Intent callInt = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                callInt.setData(Uri.parse("package:" + getApplication().getPackageName()));
                startActivityForResult(callInt, REQ_APP_SETTINGS);
            } catch (android.content.ActivityNotFoundException e) {
                // Falls back to the general applications settings screen if the app
                // details screen cannot be opened.
                Intent callInt2 = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivityForResult(callInt2, REQ_APP_SETTINGS);
            }
        }).show();
    }

    @Override
    public void writeUs() {
        // Opens the support section of MainActivity, then leaves this screen through onHomeClick.
        MainActivity.show(this, R.id.drawer_support);
        onHomeClick();
    }

    @Override
    public void deliveryYes(long orderId, int item) {
        // Stores the answer locally, reports 1 to the server for a yes answer, then redraws the
        // list so the answer shows at once.
        networkService.getCache().setDeliveryQuestion(orderId, item);
        networkService.deliveredStatus(orderId, 1);
        thankYouPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void deliveryNo(long orderId, int item) {
        Utils.showToast(this, getResources().getString(R.string.message_delivery_no));
        networkService.getCache().setDeliveryQuestion(orderId, item);
        // Same flow as deliveryYes, but it shows a toast first and reports 0.
        networkService.deliveredStatus(orderId, 0);
        thankYouPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void commentYes(long orderId, int item) {
        // Marks the question answered, then opens the comments section and leaves this screen.
        networkService.getCache().setDeliveryQuestion(orderId, item);
        MainActivity.show(this, R.id.drawer_comments);
        onHomeClick();
    }

    @Override
    public void commentNo(long orderId, int item) {
        // Only records the answer and redraws; nothing is sent to the server.
        networkService.getCache().setDeliveryQuestion(orderId, item);
        thankYouPageAdapter.notifyDataSetChanged();
    }

    private void call() {
        // ACTION_CALL dials without further user confirmation and needs the CALL_PHONE permission
        // that callCourier checks.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }
}
