/*
 * Tracks one order (ThankYouPageAdapter's track button): while the screen is visible it requests
 * order.status for that order on its own EventBus every 30 seconds, shows the order's status and
 * centres the map, with the courier marker in its middle, on the courier's coordinates ("coord",
 * "lat,lng"). Without coordinates the map is hidden and a line says the courier's position is
 * not known yet.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderStatus;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderStatusResponse;
import ru.cynetro.android.zakazaka.ui.ParentActivity;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * Annotation processing builds OrderTrackingActivity_ from this class, and that subclass sets this
 * layout and fills the annotated fields. Intents therefore have to name the subclass, which is
 * what show does.
 */
@EActivity(R.layout.activity_order_tracking)
public class OrderTrackingActivity extends ParentActivity implements OnMapReadyCallback {

    /**
     * 30 * 1000 = 30000 ms, given to postDelayed. A request goes out on resume and again every
     * half minute after it, at 0 s, 30 s, 60 s and so on.
     */
    private static final int STATUS_UPDATE_INTERVAL = 30 * 1000;

    /**
     * OrderTrackingActivity_.injectExtras_ copies this from the "orderId" extra before onCreate
     * runs. It stays 0 when the extra is absent.
     */
    @Extra
    protected long orderId;

    /**
     * Bound by OrderTrackingActivity_.onViewChanged once the layout is set, so it is null before
     * setContentView.
     */
    @ViewById
    protected AppCompatTextView textViewOrderTrackingStatus;

    @ViewById
    protected AppCompatTextView textViewOrderTrackingCourier;

    @ViewById
    protected View layoutOrderTrackingMap;

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, the
     * main thread. removeCallbacksAndMessages(null) clears only this handler's queue, which holds
     * just the polling callbacks.
     */
    private final Handler statusHandler = new Handler();
    /**
     * A private bus, not the default one, so onEvent sees only responses that
     * networkService.orderStatus posts here.
     */
    private final EventBus eventBus = new EventBus();
    /**
     * Both fields start as null and arrive independently. moveToCourier needs both, so whichever
     * of onMapReady and showStatus comes second moves the camera.
     */
    private GoogleMap googleMap;
    private LatLng courierPosition;

    public static void show(Context context, long orderId) {
        showWithAnimation(context, OrderTrackingActivity_.intent(context).orderId(orderId).get());
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.screen_tracking_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is wider than the polling window of
        // onResume to onPause. A response to a request sent just before pause is still handled.
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @AfterViews
    protected void init() {
        // init is called from OrderTrackingActivity_.onViewChanged, after the layout holding this
        // fragment has been inflated.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapOrderTracking);
        if (mapFragment != null) {
            // onMapReady is called later. If the fragment is missing, googleMap stays null and
            // moveToCourier never moves anything.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts immediately on every resume rather than after the first 30 s delay.
        getStatus();
    }

    @Override
    protected void onPause() {
        // Drops the pending callback so no requests are sent while the screen is not visible.
        statusHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void getStatus() {
        // Clears any queued run first. Without this, a call while one is pending would start a
        // second chain, and requests would go out twice per interval.
        statusHandler.removeCallbacksAndMessages(null);
        networkService.orderStatus(orderId, eventBus);
        // Each run schedules the next one; only onPause or the next getStatus call breaks the
        // chain.
        statusHandler.postDelayed(this::getStatus, STATUS_UPDATE_INTERVAL);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Covers the case where a status with coordinates arrived before the map was ready.
        moveToCourier();
    }

    @Subscribe
    public void onEvent(OrderStatusResponse response) {
        // Any non-zero status is treated as an error. Only the status text changes; the courier
        // line and the map keep their last state.
        if (response.getStatus() != 0) {
            textViewOrderTrackingStatus.setText(R.string.screen_tracking_error);
            return;
        }
        // The result can list several orders. Only entries whose id equals orderId are shown; if
        // several match, the last one wins, and if none match, nothing on screen changes.
        for (ZakaOrderStatus orderStatus : response.getResult()) {
            if (orderStatus.getId() == orderId) {
                showStatus(orderStatus);
            }
        }
    }

    /**
     * The same reading of the status as the order status page: a non-empty external status text
     * first, then accepted (1) with the time left, waiting (0) or canceled.
     */
    private void showStatus(ZakaOrderStatus orderStatus) {
        if (!TextUtils.isEmpty(orderStatus.getExtStatus())) {
            textViewOrderTrackingStatus.setText(orderStatus.getExtStatus());
        } else if (orderStatus.getStatus() == OrderStatusResponse.STATUS_ACCEPTED) {
            textViewOrderTrackingStatus.setText(getString(R.string.screen_tracking_delivery_in, orderStatus.getDetailedDeliveryTime(this)));
        } else {
            textViewOrderTrackingStatus.setText(orderStatus.getStatus() == OrderStatusResponse.STATUS_PROGRESS ? R.string.waiting : R.string.canceled);
        }

        if (TextUtils.isEmpty(orderStatus.getCoord())) {
            // Clearing the position also keeps a later onMapReady from centring on a stale point.
            courierPosition = null;
            layoutOrderTrackingMap.setVisibility(View.GONE);
            textViewOrderTrackingCourier.setText(R.string.screen_tracking_courier_unknown);
        } else {
            // This runs on every poll, so while coordinates keep coming, the camera re-centres
            // every 30 s on the newest point.
            courierPosition = Utils.stringToLatLng(orderStatus.getCoord());
            layoutOrderTrackingMap.setVisibility(View.VISIBLE);
            textViewOrderTrackingCourier.setText(R.string.screen_tracking_courier_on_map);
            moveToCourier();
        }
    }

    private void moveToCourier() {
        if (googleMap != null && courierPosition != null) {
            // moveCamera jumps immediately rather than animating; 15 is the zoom level passed to
            // newLatLngZoom.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(courierPosition, 15));
        }
    }
}
