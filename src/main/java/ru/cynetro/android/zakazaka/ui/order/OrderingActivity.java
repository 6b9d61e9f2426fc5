/*
 * Runs checkout for one organisation's cart: it checks the entered order details, sends the order,
 * and reacts to server replies that arrive as event-bus events. cartOrderParams is the shared
 * state; the adapter reads it through getCartOrderParams and reports changes through the listener
 * callbacks, and it is rebuilt by init() and after a login result. A user who is not logged in is
 * sent to EnterPhoneNumberActivity first, and its login result sends the order; a logged-in user's
 * order is sent directly. A reply ends in one of three ways: a success path that logs analytics,
 * clears the cart and opens ThankYouPageActivity; a web payment page; or a snackbar or a
 * RESULT_ERROR finish.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.my.tracker.MyTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartOrderParams;
import ru.cynetro.android.zakazaka.io.rest.responses.CartDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderPaymentResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderResponse;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.model.ShowBannerEvent;
import ru.cynetro.android.zakazaka.ui.MainActivity;
import ru.cynetro.android.zakazaka.ui.ParentActivity;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity;
import ru.cynetro.android.zakazaka.ui.geolocation.GeolocationMapActivity;
import ru.cynetro.android.zakazaka.ui.geolocation.SearchAddressActivity;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;
import ru.cynetro.android.zakazaka.ui.model.OrderParams;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity;
import ru.cynetro.android.zakazaka.ui.userdata.PayOnWebsiteActivity;
import ru.cynetro.android.zakazaka.utils.Utils;
import ru.cynetro.android.zakazaka.utils.Validator;

public class OrderingActivity extends ParentActivity
        implements OrderingAdapter.OnCardClickListener, OrderingAdapter.OnOrderingParamsChanged {

    /**
     * Extra key under which the OrderCan object is returned to the caller when the order cannot be
     * placed yet.
     */
    public static final String INTENT_KEY_ORDER_CAN = "orderCan";
    /**
     * Result code for the caller when the order is refused; the OrderResponse path also attaches
     * INTENT_KEY_ORDER_CAN, but the payment-refusal path sets it without data.
     */
    public static final int RESULT_ERROR = -5;

    /**
     * Starts the screen for a result with REQ_MAKE_ORDER, passing the organisation as the "org"
     * extra that the subclass injects into the org field before init() runs.
     */
    public static void show(Activity activity, ZakaOrg org) {
        activity.startActivityForResult(OrderingActivity_.intent(activity)
                .org(org)
                .get(), OrderingActivity.REQ_MAKE_ORDER);
    }

    public static final int REQ_MAKE_ORDER = 15;

    /**
     * Injected from the launching intent; init(), validation and analytics all dereference it, so
     * the screen needs the "org" extra.
     */
    protected ZakaOrg org;

    protected RecyclerView recyclerView;
    protected AppCompatButton buttomOrderingMakeOrder;
    protected View rootView;

    protected CartSingletone cartSingletone;

    /**
     * Order form state shared with the adapter; created in init() and replaced in onResultLogin,
     * so never cache a reference to it.
     */
    private CartOrderParams cartOrderParams;
    private OrderingAdapter orderingAdapter;

    /**
     * Passed to onOrderSuccess when an online payment is accepted; showProgress and hideProgress
     * both set it to -1.
     */
    private long orderID = 0;

    /**
     * Called once the views are bound, and again after a successful cart-detail refresh; each call
     * logs the checkout events again and replaces both cartOrderParams and the adapter, dropping
     * any values entered before.
     */
    protected void init() {
        Map<String, String> map = new HashMap<>();
        map.put("item_count", String.format("%d", cartSingletone.getCart().getTotalItems()));
        map.put("price", String.format("%d", cartSingletone.getCart().getTotalCost()));
        MyTracker.trackEvent("Checkout", map);

        MyApplication.facebookEvent("Checkout");
        MyApplication.get(this).notifyMailRuEvent("Checkout_Checkout\u0421lick");
        MyApplication.fireBaseEvent("transition_to_order");
        Amplitude.getInstance().logEvent("transition_to_order");
        networkService.addEvent("transition_to_order");


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The form is prefilled from the current user info and bound to this organisation's id.
        cartOrderParams = new CartOrderParams(networkService.getUserInfo(), org.getId());
        orderingAdapter = new OrderingAdapter(OrderingActivity.this, this, networkService, org);
        recyclerView.setAdapter(orderingAdapter);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.orderingTitle;
    }

    /**
     * Checks fields in a fixed order and shows only the first failure; the name check applies to
     * every user, and the phone checks only to users who are not logged in.
     */
    protected void onMakeOrderClick() {
        if (TextUtils.isEmpty(cartOrderParams.getName().trim())) {
            Utils.showShackbar(this, getString(R.string.orderingEmptyName), rootView);
        } else if (!networkService.getUserInfo().isLogin()) {
            if (TextUtils.isEmpty(cartOrderParams.getPhoneNumber())) {
                Utils.showShackbar(this, getString(R.string.orderingEmptyPhone), rootView);
            } else if (!Validator.isMobileValid(cartOrderParams.getPhoneNumber())) {
                Utils.showShackbar(this,
                        getString(R.string.loginEnterNumberInvalidNubberFormat),
                        rootView);
            } else if (TextUtils.isEmpty(cartOrderParams.getAddrHouse())) {
                Utils.showShackbar(this, getString(R.string.orderingEmptyHouseNumber), rootView);
            } else if (!org.isWork() && cartOrderParams.getDeliveryDate() == null) {
                Utils.showShackbar(this, getString(R.string.orderingEmptyDeliveryDate), rootView);
            } else {
                // The name is passed trimmed, the same form that was checked above.
                EnterPhoneNumberActivity.show(this, cartOrderParams.getPhoneNumber(),
                        cartOrderParams.getName().trim(), true);
            }
        } else if (TextUtils.isEmpty(cartOrderParams.getAddrHouse())) {
            Utils.showShackbar(this, getString(R.string.orderingEmptyHouseNumber), rootView);
        } else if (!org.isWork() && cartOrderParams.getDeliveryDate() == null) {
            Utils.showShackbar(this, getString(R.string.orderingEmptyDeliveryDate), rootView);
        } else {
            makeOrder();
        }

    }

    /**
     * The progress dialog stays up until a reply handler calls hideProgress.
     */
    private void makeOrder() {
        showProgress(R.string.orderingPleaseWait);
        networkService.cartOrder(cartOrderParams);
    }

    /**
     * Handles the reply to cartOrder; status 1 shows a message or returns the OrderCan data, and
     * any other status moves on to payment or success.
     */
    @Subscribe
    public void onEvent(OrderResponse orderResponse) {
        hideProgress();
        if (orderResponse.getStatus() == 1) {
            // A positive wanted score or minimum sum means the order cannot be placed yet; the
            // OrderCan data goes back to the caller with RESULT_ERROR and the screen closes, and
            // the same check runs for non-1 statuses below.
            if (orderResponse.getOrderCan() != null
                    && (orderResponse.getOrderCan().getWantedScore() > 0
                    || orderResponse.getOrderCan().getWantedMinSumm() > 0)) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_KEY_ORDER_CAN, orderResponse.getOrderCan());
                setResult(RESULT_ERROR, intent);
                finish();
            } else if (!TextUtils.isEmpty(orderResponse.getDescription())) {
                Utils.showShackbar(this, orderResponse.getDescription(), rootView);
            } else if (orderResponse.getCart() == null && orderResponse.getOrderCan() == null) {
                Utils.showShackbar(this, null, rootView);
            } else if (orderResponse.getCart() != null) {
                Utils.showShackbar(this, getString(R.string.orderingErrorNoOrganisation), rootView);
            } else if (orderResponse.getOrderCan() != null) {
                Utils.showShackbar(this, getString(R.string.orderingErrorOrderCan), rootView);
            } else {
                Utils.showShackbar(this, getString(R.string.orderingErrorTryLater), rootView);
            }
        } else if (orderResponse.getOrderCan() != null
                && (orderResponse.getOrderCan().getWantedScore() > 0
                || orderResponse.getOrderCan().getWantedMinSumm() > 0)) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_KEY_ORDER_CAN, orderResponse.getOrderCan());
            setResult(RESULT_ERROR, intent);
            finish();
        } else if (cartOrderParams.getPaymentType() == 3) {
            MyApplication.facebookEvent("Checkout_Online_payment");
            String nameOrg = org.getName();
            // The reported price is the first organisation's cart total plus its delivery price,
            // for example 850 + 150 = 1000; this assumes the cart holds at least one organisation.
            int price = cartSingletone.getCart().getOrgs().get(0).getTotalCost()
                    + cartSingletone.getCart().getOrgs().get(0).getOrg().getDeliveryPrice();
            MyApplication.get(this).notifyMailRuEvent("Checkout_TransactionVendorName", nameOrg);
            MyApplication.get(this)
                    .notifyMailRuEvent("Checkout_TransactionOrderPrice", String.valueOf(price), true);
            String link = orderResponse.getPaymentLink();
            String completedLink = orderResponse.getPaymentCompleteLink();
            orderID = orderResponse.getId();
            // The web page opens only when the reply asks for a webview and gives both the payment
            // link and the completion link; otherwise a failure snackbar is shown and the screen
            // stays open.
            if (orderResponse.isWebview() && !TextUtils.isEmpty(link) && !TextUtils
                    .isEmpty(completedLink)) {
                PayOnWebsiteActivity.show(this,
                        orderResponse.getId(),
                        link,
                        completedLink,
                        getString(R.string.orderingPricingOrder));
            } else {
                Utils.showShackbar(this, getString(R.string.fail_pay), rootView);
            }
        } else {
            // Any other payment type counts as placed as soon as the server replies.
            onOrderSuccess(orderResponse.getId());
        }
    }

    @Override
    public void onSetMakeOrderTitle(int title) {
        buttomOrderingMakeOrder.setText(title);
    }

    @Override
    public void onSetMakeOrderEnable(boolean isEnable) {
        buttomOrderingMakeOrder.setEnabled(isEnable);
    }

    @Override
    public void changePhoneNumber() {
        new MaterialDialog.Builder(this).content(R.string.change_phone_number_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(
                        (dialog, which) -> EnterPhoneNumberActivity.show(OrderingActivity.this, true))
                .show();
    }

    @Override
    public void onSetPreorderTime(ZakaOrg org) {
        SetPreorderTimeActivity.show(this, org);
    }

    @Override
    public void editAddress() {
        SearchAddressActivity.show(this, null, networkService.getUserInfo().getUserCity());
    }

    /**
     * A chosen address from the search screen is handed on to the map screen to confirm; a
     * cancelled search does nothing.
     */
    void onResultSearch(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Address address = data.getParcelableExtra("address");
            GeolocationMapActivity.show(this, address);
        }
    }

    /**
     * After the map screen confirms, the cart is fetched again so that availability, minimum sum
     * and delivery price are checked against the new address in the CartDetailResponse handler.
     */
    void onResultGeoMap(int resultCode) {
        if (resultCode == RESULT_OK) {
            showProgress(R.string.please_wait);
            networkService.getCartDetail();
        }
    }

    void onChangeNumberResult() {
        if (orderingAdapter != null) {
            orderingAdapter.updateAdapter();
        }
    }

    /**
     * On successful login the form is rebuilt from the updated user info, keeping the payment
     * type, the preorder time and the comment, and the order is sent at once without another
     * press of the button.
     */
    void onResultLogin(int resultCode) {
        if (resultCode == RESULT_OK) {
            int paymentType = cartOrderParams.getPaymentType();
            String comment = cartOrderParams.getComment();
            String deliveryDate = cartOrderParams.getDeliveryDate();
            cartOrderParams = new CartOrderParams(org.getId(), networkService.getUserInfo());
            cartOrderParams.setPaymentType(paymentType);
            cartOrderParams.setComment(comment);
            cartOrderParams.setDeliveryDate(deliveryDate);
            orderingAdapter.updateAdapter();
            makeOrder();
        }
    }

    void onResultPayOnWebsite(int resultCode, long orderId) {
        if (resultCode == RESULT_OK) {
            onOrderSuccess(orderId);
        }
    }

    /**
     * Stores the preorder time chosen in SetPreorderTimeActivity and redraws the list so the date
     * appears; a cancelled pick leaves the old value.
     */
    protected void onResult(int resultCode, String date) {
        if (resultCode == RESULT_OK) {
            cartOrderParams.setDeliveryDate(date);
            orderingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after the order is placed: it sends the analytics events, clears the cart, saves the
     * order to the cache, opens ThankYouPageActivity, schedules the banner event and leaves the
     * screen.
     */
    private void onOrderSuccess(long orderId) {
        Map<String, String> map = new HashMap<>();
        // Buckets the cart total into price segments after subtracting 1, so totals on a hundred
        // fall into the lower band: 100 gives 99, which is "< 100"; 150 gives 149, which is "100 -
        // 200"; 2401 gives 2400, then 2399 and "2300 - 2400"; 2402 gives 2401, which is "> 2400".
        int price = cartSingletone.getCart().getTotalCost() - 1;
        String segment = "< 100";
        if (price < 100) {
            segment = "< 100";
        } else if (price > 2400) {
            segment = "> 2400";
        } else if (price == 2400) {
            price--;
            int hundreds = price / 100;
            segment = String.format("%d - %d", hundreds * 100, (hundreds + 1) * 100);
        } else {
            int hundreds = price / 100;
            segment = String.format("%d - %d", hundreds * 100, (hundreds + 1) * 100);
        }

        map.put("segment", segment);
        map.put("transaction_id", String.format(Locale.US, "%d", orderId));
        map.put("item_count", String.format("%d", cartSingletone.getCart().getTotalItems()));
        map.put("payment_type", String.format("%d", cartOrderParams.getPaymentType()));
        map.put("checkout_phone", networkService.getUserInfo().getPhoneNumber());
        map.put("promocode", "");
        map.put("promocode_type", "");
        map.put("promocode_value", "");

        MyTracker.trackEvent("Transaction", map);

        Map<String, String> mapFacebook = new HashMap<>();
        mapFacebook.put("order_id", String.format(Locale.US, "%d", orderId));
        mapFacebook.put("vendor_name", org.getName());
        mapFacebook.put("cart_size", String.format("%d", cartSingletone.getCart().getTotalItems()));
        mapFacebook.put("cart_price", String.format("%d", cartSingletone.getCart().getTotalCost()));
        mapFacebook.put("total", String.format("%d", cartSingletone.getCart().getTotalCost()
                + cartSingletone.getCart().getOrgs().get(0).getOrg().getDeliveryPrice()));
        mapFacebook.put("payment_type", String.format("%d", cartOrderParams.getPaymentType()));

        MyApplication.facebookEvent("Transaction", mapFacebook);
        MyApplication.facebookEventPurchase(cartSingletone.getCart().getTotalCost());


        // The analytics above read the cart totals, so they must run before the cart is cleared
        // here.
        networkService.clearCart();
        networkService.getCache().saveOrder(orderId, org.getName(), org.getImage());
        ThankYouPageActivity.show(this, orderId);

        // The banner event is posted two seconds later on a Handler, after this screen has started
        // to close.
        new Handler().postDelayed(() -> MyApplication.BUS.post(new ShowBannerEvent()), 2000);

        // Posts an empty ZakaCart on the bus so that subscribers see the cleared cart.
        closeActivityAndClearCart();
    }

    @Override
    public OrderParams getCartOrderParams() {
        return cartOrderParams;
    }

    /**
     * Moves focus to the first empty field: editText if its container view is not GONE, otherwise
     * the comment; the caret goes to the end and the keyboard is shown, and if both are filled the
     * keyboard is hidden instead.
     */
    @Override
    public void checkKeyboardState(AppCompatEditText editText, View view,
            AppCompatEditText comment) {
        if (view.getVisibility() != View.GONE && TextUtils.isEmpty(editText.getText().toString())) {
            editText.setFocusableInTouchMode(true);
            editText.setSelection(editText.getText().toString().length());
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else if (TextUtils.isEmpty(comment.getText().toString())) {
            comment.setFocusableInTouchMode(true);
            comment.setSelection(comment.getText().toString().length());
            comment.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    //------------------order pay online---------------------
    private void showProgress(int resId) {
        // Both helpers also reset orderID to -1.
        showProgressDialog(resId);
        orderID = -1;
    }

    private void hideProgress() {
        hideProgressDialog();
        orderID = -1;
    }

    /**
     * The empty ZakaCart event is posted before onHomeClick runs.
     */
    private void closeActivityAndClearCart() {
        MyApplication.BUS.post(new ZakaCart());
        onHomeClick();
    }

    /**
     * Handles the online payment result; status 1 shows the server message or a general failure,
     * and otherwise only an "accept" result completes the order.
     */
    @Subscribe
    public void onEvent(OrderPaymentResponse response) {
        if (response.getStatus() == 1) {
            if (TextUtils.isEmpty(response.getDescription())) {
                Utils.showShackbar(this, getString(R.string.fail_pay), rootView);
            } else {
                Utils.showShackbar(this, response.getDescription(), rootView);
            }
            hideProgress();
        } else {
            // Any status other than "accept" sets RESULT_ERROR and shows a failure snackbar but
            // does not close the screen, so the user can try again.
            switch (response.getResult().getStatus()) {
                case "accept":
                    Amplitude.getInstance().logEvent("online_purchase");
                    MyApplication.fireBaseEvent("online_purchase");
                    onOrderSuccess(orderID);
                    break;
                case "refusal":
                default:
                    setResult(RESULT_ERROR);
                    Utils.showShackbar(this, getString(R.string.fail_order), rootView);
                    break;
            }
        }
    }

    /**
     * Handles the cart reload started by onResultGeoMap; status 1 hides the progress dialog and
     * shows the server's message, or the connection error when there is none.
     */
    @Subscribe
    public void onEvent(CartDetailResponse response) {
        if (response.getStatus() == 1) {
            hideProgress();
            Utils.showShackbar(this, response.getDescription(), rootView);
        } else {
            // With an empty organisation list nothing is shown, and the progress dialog is hidden.
            hideProgress();
            if (!response.getResult().getOrgs().isEmpty()) {
                // The checks run in order and at most one dialog appears: the new address cannot
                // be served, then the minimum sum is not met, then the delivery price has changed
                // from the one the screen was opened with.
                if (!response.getResult().getOrgs().get(0).getOrderCan().isCoordNow()) {
                    new MaterialDialog.Builder(this).title(R.string.title_coord_now_error)
                            .content(R.string.message_coord_now_error)
                            .positiveText(R.string.go_to_rest_list)
                            .cancelable(false)
                            .onPositive((dialog, which) -> {
                                networkService.clearCart();
                                networkService.addEvent(
                                        getResources().getString(R.string.title_coord_now_error));
                                MainActivity.show(this);
                            })
                            .show();
                } else if (response.getResult().getOrgs().get(0).getOrderCan().getWantedMinSumm()
                        != 0) {
                    // The minimum sum message appends the wanted amount with the plural
                    // rubleCounter form, for example the base text followed by "300" and the
                    // plural for 300.
                    new MaterialDialog.Builder(this).title(R.string.title_min_summ_error)
                            .content(String.format(
                                    "%s %s.",
                                    getResources().getString(R.string.message_min_summ_error),
                                    getResources().getQuantityString(R.plurals.rubleCounter,
                                            response.getResult().getOrgs().get(0).getOrderCan()
                                                    .getWantedMinSumm(),
                                            response.getResult().getOrgs().get(0).getOrderCan()
                                                    .getWantedMinSumm())))
                            .negativeText(R.string.go_to_menu)
                            .positiveText(R.string.ok)
                            .cancelable(false)
                            .onPositive((dialog, which) -> CartActivity.show(this))
                            .onNegative((dialog, which) -> RestrauntActivity.show(this, "", 0, org.getId(),
                                    org.getName(), org.getCode(), org.isWork()))
                            .show();
                } else if (org.getDeliveryPrice()
                        != response.getResult().getOrgs().get(0).getOrg().getDeliveryPrice()) {
                    // The positive button sends the user back to the cart to review the new
                    // delivery price.
                    new MaterialDialog.Builder(this).title(R.string.title_delivery_price_error)
                            .content(R.string.message_delivery_price_error)
                            .positiveText(R.string.ok)
                            .cancelable(false)
                            .onPositive((dialog, which) -> CartActivity.show(this))
                            .show();
                }
                // Even when a dialog is shown, the screen is rebuilt by init(), which replaces
                // cartOrderParams and the adapter.
                hideProgress();
                init();
            }
        }
    }
}
