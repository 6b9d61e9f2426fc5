/*
 * Runs the cart screen: it loads the cart from the server, shows its contents through CartAdapter,
 * and keeps a bottom panel with the total, delivery, bonus points and either an order button or a
 * message saying what is still missing. Each network reply arrives in an onEvent handler, which
 * clears the row's progress marker and stops on error. Otherwise it stores the new cart in the
 * shared cart singleton, refreshes the adapter from it and recomputes the panel. State shared
 * across calls is the private eventBus, the cached canOrder and the backFromOrder flag, which lets
 * one panel refresh after leaving the ordering screen reuse the order limits that screen returned.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.my.tracker.MyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCartConstructor;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderCan;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaSets;
import ru.cynetro.android.zakazaka.io.rest.responses.AddBonusItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.AddItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CartDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemovePromoItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveScoreItemResponse;
import ru.cynetro.android.zakazaka.ui.ParentProgressActivity;
import ru.cynetro.android.zakazaka.ui.constructor.ConstructorActivity;
import ru.cynetro.android.zakazaka.ui.custom_views.DividerItemDecoration;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.order.OrderingActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentDishesAdapter;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusCarouselActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusListAdapter;
import ru.cynetro.android.zakazaka.utils.CommonConstants;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * Acts as listener for cart rows, bonus rows, the dish carousel and dialog dismissal, so every
 * user action on the list comes back here and becomes a network request or a dialog.
 */
@EActivity(R.layout.activity_cart)
public class CartActivity extends ParentProgressActivity implements
        CartAdapter.OnCartClickListener,
        DialogInterface.OnDismissListener, BonusListAdapter.OnItemOrderClickListener, ParentDishesAdapter.OnOpenDishesCarouselClickListener {

    @ViewById
    protected EndlessRecyclerView recyclerView;

    @ViewById
    protected ViewFlipper viewCartButtonBlock;

    @ViewById
    protected View emptyView;

    @ViewById
    protected AppCompatImageView imageViewEmptyIcon;

    @ViewById
    protected AppCompatTextView textViewEmptyMainMessageWithIcon;

    @ViewById
    protected AppCompatTextView textViewEmptyDescription;

    @ViewById
    protected ViewGroup root;

    @ViewById
    protected AppCompatTextView textViewCartTotalValue, textViewCartDeliveryValue, textViewCartCantOrder, textViewCartBallsAmount, textViewCartDiscountValue, textViewCartDiscountlTitle;

    @ViewById
    protected View cartBottomPanelShadow;

    /**
     * Created in init, so methods reached before init, such as onResume and onDismiss, check it
     * for null.
     */
    private CartAdapter adapter;

    private EventBus eventBus;

    /**
     * Shared with CartAdapter and used directly by the bonus flows. It adds bonus items with its
     * own progress state, and onEvent(AddBonusItemResponse) clears that state and hands it the new
     * cart.
     */
    private BonusItemInCartAdapter bonusItemInCartAdapter;

    // Кэшированный MinOrder для ЗС
    // чтобы проверить что без score'ых результатов - заказ можно бы было делать.
    // Для отображения "Еще 1 балл" или "Еще 100 р. "
    private ZakaOrderCan canOrder = null;
    // Признак того, что выходим из ордеринга
    // если так - то во "включение кнопки заказа не надо ничего менять"
    // потому что там можеть остаться от ноля
    private boolean backFromOrder = false;

    /**
     * Starts this activity through the generated CartActivity_ intent builder, with the base
     * class's transition animation.
     */
    public static void show(Activity activity) {
        showWithAnimation(activity, CartActivity_.intent(activity).get());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh EventBus, separate from the application-wide MyApplication.BUS, so replies to
        // requests made here go only to this activity.
        eventBus = new EventBus();
        eventBus.register(this);
    }

    /**
     * Redraws from the cached cart on return, because other screens may have changed it. On the
     * first resume, before init has created the adapter, this is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.updateCart();
            setVisiibilityOfBottonPanel();
        }
    }

    /**
     * Runs after the views are injected. It logs the cart transition to several analytics
     * services, wires the list and its empty view, keeps the panel hidden until data arrives, then
     * requests the cart.
     */
    @AfterViews
    public void init() {
        MyApplication.fireBaseEvent("transition_on_cart");
        Amplitude.getInstance().logEvent("transition_on_cart");
        MyApplication.get(this).notifyMailRuEvent("Cart_CartClick");

        networkService.addEvent("transition_on_cart");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // The bonus adapter is built first because CartAdapter takes it as a constructor argument.
        bonusItemInCartAdapter = new BonusItemInCartAdapter(getCartSingletone(), this, this);
        adapter = new CartAdapter(networkService, this, this, bonusItemInCartAdapter);

        recyclerView.setAdapter(adapter);

        initEmptyView();
        recyclerView.setEmptyView(emptyView);

        hideBottomPanel();

        // Shows the full progress view only when the cached cart is empty; otherwise the request
        // runs without it.
        getCart(getCartSingletone().getCart().isCartEmpty());
    }

    private void initEmptyView() {
        textViewEmptyMainMessageWithIcon.setText(R.string.cartEmptyTitle);
        textViewEmptyDescription.setText(R.string.cartEmptyMessage);
        imageViewEmptyIcon.setImageResource(R.drawable.empty_cart);
    }

    /**
     * Handles the result from the ordering screen. Only result code -5 is acted on.
     */
    @OnActivityResult(CommonConstants.ORDER_ACTIVITY)
    void onOrderResult(int resultCode, Intent data) {
        // The returned orderCan replaces the cached value, and backFromOrder makes the next
        // showBottomPanel keep it instead of reading the cart's own value once.
        if (resultCode == -5) {
            backFromOrder = true;
            canOrder = (ZakaOrderCan) data.getParcelableExtra("orderCan");
        }
    }

    /**
     * Retry always shows the progress view, whatever the cached cart holds.
     */
    @Override
    protected void onRetryClick() {
        getCart(true);

    }

    /**
     * CLick on make order button at panel
     */

    protected void onMakeOrderClick() {
        // Orders for the org returned by the adapter's getZakaOrgs.
        OrderingActivity.show(this, adapter.getZakaOrgs().getOrg());
    }

    /**
     * Get Cart
     */
    private void getCart(boolean withProgress) {
        // With withProgress false, the current content stays on screen while the request runs.
        if (withProgress) {
            setProgressView();
        }
        networkService.getCartDetail();
    }

    /**
     * Handles the full cart reply. It builds analytics parameters, stores the cart, refreshes the
     * list and panel, and then sends size, price and readiness events.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(CartDetailResponse response) {
        // The dialog is hidden before the error check, so a failed reply does not leave it on
        // screen.
        hideProgressDialog();
        if (onErrorHandler(response, true, root)) {
            return;
        }

        setDataView();

        Map<String, String> params = new HashMap<>();
        Map<String, String> amplitudeParams = new HashMap<>();

        // Only the first org's contents are turned into analytics entries.
        if (response.getResult().getOrgs() != null && !response.getResult().getOrgs().isEmpty()) {
            ZakaOrgs orgs = response.getResult().getOrgs().get(0);
            // One counter numbers entries across items, bonus items, the score item, sets and
            // constructors in that order. For example, 2 items, 1 bonus and a score item give
            // item_1 to item_4, with bonus and score entries shown as quantity 1.
            int i = 1;
            if (orgs.getItems() != null && !orgs.getItems().isEmpty()) {
                for (ZakaOrderItem item : orgs.getItems()) {
                    params.put(String.format("item_%d", i), String.format("%d %s", item.getAmount(), item.getTitle()));
                    amplitudeParams.put(String.format("item_%d", i), String.format("%d %s", item.getAmount(), item.getTitle()));
                    i++;
                }
            }

            if (orgs.getBonus() != null && !orgs.getBonus().isEmpty()) {
                for (ZakaItem item : orgs.getBonus()) {
                    params.put(String.format("item_%d", i), String.format("1 %s", item.getName()));
                    amplitudeParams.put(String.format("item_%d", i), String.format("1 %s", item.getName()));
                    i++;
                }
            }

            if (orgs.getScore() != null) {
                params.put(String.format("item_%d", i), String.format("1 %s", orgs.getScore().getName()));
                amplitudeParams.put(String.format("item_%d", i), String.format("1 %s", orgs.getScore().getName()));
                i++;
            }

            if (orgs.getSets() != null && !orgs.getSets().isEmpty()) {
                for (ZakaSets item : orgs.getSets()) {
                    params.put(String.format("item_%d", i), String.format("1 %s", item.getTitle()));
                    amplitudeParams.put(String.format("item_%d", i), String.format("1 %s", item.getTitle()));
                    i++;
                }
            }

            if (orgs.getConstructors() != null && !orgs.getConstructors().isEmpty()) {
                for (ZakaCartConstructor item : orgs.getConstructors()) {
                    params.put(String.format("item_%d", i), String.format("1 %s", item.getItem().getName()));
                    amplitudeParams.put(String.format("item_%d", i), String.format("1 %s", item.getItem().getName()));
                    i++;
                }
            }
        }

        // Price goes only to the MyTracker map. The Amplitude-named map instead gets cart_size and
        // cart_price below and is sent to facebookEvent.
        params.put("price", String.format("%d", response.getResult().getTotalCost()));
        MyTracker.trackEvent("Cart", params);

        // The cart must be stored in the singleton before updateCart, since the adapter and panel
        // read from it.
        getCartSingletone().setCart(response.getResult());
        adapter.updateCart();
        setVisiibilityOfBottonPanel();

        String cartSize = String.format("%d", response.getResult().getTotalItems());
        String cartPrice = String.format("%d", response.getResult().getTotalCost());

        amplitudeParams.put("cart_size", cartSize);
        amplitudeParams.put("cart_price", cartPrice);
        // Recomputes the panel once more to get its boolean, which is true only when the order
        // button is shown.
        amplitudeParams.put("ready_to_order", String.format("%s", setVisiibilityOfBottonPanel()));

        MyApplication.facebookEvent("Cart", amplitudeParams);

        MyApplication.get(this).notifyMailRuEvent("Cart_CartSize", cartSize, true);
        MyApplication.get(this).notifyMailRuEvent("Cart_CartPrice", cartPrice, true);
    }

    /**
     * Hides the panel when the list is empty and returns false. Otherwise it returns whether
     * ordering is currently possible.
     */
    private boolean setVisiibilityOfBottonPanel() {
        if (adapter.getItemCount() == 0) {
            hideBottomPanel();
            return false;
        }
        return showBottomPanel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery of late replies to an activity that is being destroyed.
        eventBus.unregister(this);
    }

    @Override
    public void onOpenOrgClick(Org org) {
        RestrauntActivity.show(this, "", 0, org.getId(), org.getName(), org.getCode(), org.isWork());
    }

    /**
     * Clearing needs confirmation. The dialog only shows progress and calls clearCart; no handler
     * here processes the clear reply.
     */
    @Override
    public void onDeleteOrgFromCartClick(Org org) {
        new MaterialDialog.Builder(this).title(getString(R.string.cartClearTitle)).content(getString(R.string.cartClearMessage))
                .positiveText(android.R.string.yes).negativeText(android.R.string.no).onPositive((dialog, which) -> {
            showProgressDialog(R.string.please_wait);
            networkService.clearCart();
        }).show();
    }

    @Override
    public void onIncItemClick(Item item) {
        // Type 0 items are added directly. Any other type opens ConstructorActivity with the
        // item's id, name and cost, instead of incrementing in place.
        if (item.getType() == 0) {
            networkService.addItemToCart(item, eventBus);
        } else {
            ConstructorActivity.show(this, item.getId(), item.getName(), item.getCost());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(AddItemResponse response) {
        // The item travels with the request as the reply's bundle, so the handler knows which
        // row's progress marker to clear.
        Item item = (Item) response.getBundle();
        // The marker is cleared before the error check so the row stops showing progress even when
        // the request fails.
        adapter.removeItemFromProgressList(item);

        if (onErrorHandler(response, false, root)) {
            return;
        }

        getCartSingletone().setCart(response.getResult());

        adapter.updateCart();
        setVisiibilityOfBottonPanel();
    }

    @Override
    public void onDecItemClick(Item item) {
        networkService.removeItemFromCart(item, eventBus);
    }

    /**
     * Same flow as the add reply: clear the progress marker, stop on error, otherwise store the
     * cart and redraw.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(RemoveItemResponse response) {
        Item item = (Item) response.getBundle();
        adapter.removeItemFromProgressList(item);

        if (onErrorHandler(response, false, root)) {
            return;
        }

        getCartSingletone().setCart(response.getResult());

        adapter.updateCart();

        setVisiibilityOfBottonPanel();
    }

    /**
     * Removing the last unit needs confirmation. The row is marked in progress before the request,
     * and onEvent(RemoveItemResponse) clears it.
     */
    @Override
    public void onDeleteLastItemClick(Item item) {
        new MaterialDialog.Builder(this).content(R.string.cartDeleteDishFromCart).negativeText(android.R.string.no).positiveText(android.R.string.yes)
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    adapter.addItemToProgressList(item);
                    onDecItemClick(item);
                }).show();
    }

    @Override
    public void onOpenItemCardClick(ZakaItem item, ZakaOrg org) {
        ItemCardDialog.show(getSupportFragmentManager(), item, org);
    }

    @Override
    public void onOpenScoreItemCardClick(ZakaItem item, ZakaOrg org) {
        ScoreItemCardDialog.show(getSupportFragmentManager(), item, org);
    }

    /**
     * Score items are removed with removeScoreItemFromCart. Its reply is handled by
     * onEvent(RemoveScoreItemResponse).
     */
    @Override
    public void onDeleteScoreItemClick(ZakaItem item) {
        new MaterialDialog.Builder(this).content(R.string.cartDeleteDishFromCart).negativeText(android.R.string.no).positiveText(android.R.string.yes)
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    adapter.addItemToProgressList(item);
                    networkService.removeScoreItemFromCart(item, eventBus);
                }).show();
    }

    @Override
    public void onOpenBonusItemCardClick(ZakaItem item, ZakaOrg org) {
        BonusItemCardDialog.show(getSupportFragmentManager(), item, org);
    }

    /**
     * Set items are removed through the promo endpoint with the given org id. Its reply is handled
     * by onEvent(RemovePromoItemResponse).
     */
    @Override
    public void onDeleteSetItemClick(ZakaItem item, long org) {
        new MaterialDialog.Builder(this).content(R.string.cartDeleteDishFromCart).negativeText(android.R.string.no).positiveText(android.R.string.yes)
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    adapter.addItemToProgressList(item);
                    networkService.removePromoItemFromCart(org, item, eventBus);
                }).show();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(RemovePromoItemResponse response) {
        Item item = (Item) response.getBundle();
        adapter.removeItemFromProgressList(item);

        if (onErrorHandler(response, false, root)) {
            return;
        }

        getCartSingletone().setCart(response.getResult());

        adapter.updateCart();

        setVisiibilityOfBottonPanel();
    }

    @Override
    public void onOpenSetItemCardClick(ZakaItem item, ZakaOrg org, long promo) {
        SetItemCardDialog.show(getSupportFragmentManager(), item, org, promo);
    }

    /**
     * Passes the constructor's key, the new value and the order item amount straight to the
     * network service. No handler here refreshes the cart for this call.
     */
    @Override
    public void setAmountConstructor(ZakaCartConstructor key, long value, int orderItemAmount) {
        networkService.setAmountConstructor(key.getKey(), value, orderItemAmount);
    }

    /*
    * Подписываемся на результат удаления.
    * Если все успешно - обновляем корзину.
    * */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(RemoveScoreItemResponse response) {
        // Besides the usual progress clearing and redraw, this reply is also posted to the
        // application-wide bus.
        Item item = (Item) response.getBundle();
        adapter.removeItemFromProgressList(item);

        if (onErrorHandler(response, false, root)) {
            return;
        }

        // Posting on MyApplication.BUS lets subscribers outside this activity receive the updated
        // cart.
        MyApplication.BUS.post(response.getResult());

        getCartSingletone().setCart(response.getResult());

        adapter.updateCart();
        setVisiibilityOfBottonPanel();
    }

    /**
     * Fills the panel from the first org in the cached cart and returns true only when the order
     * button is shown. The panel is made visible first, so with no orgs it stays visible and the
     * method returns false.
     */
    private boolean showBottomPanel() {
        viewCartButtonBlock.setVisibility(View.VISIBLE);
        cartBottomPanelShadow.setVisibility(View.VISIBLE);

        if (getCartSingletone().getCart().getOrgs().isEmpty()) {
            return false;
        }

        // bottom panel
        ZakaOrgs orgs = getCartSingletone().getCart().getOrgs().get(0);
        // The total includes delivery. For example, a total cost of 900 plus delivery of 150 shows
        // 1050 followed by the rubble string.
        textViewCartTotalValue.setText(String.format("%d %s",
                orgs.getTotalCost() + orgs.getOrg().getDeliveryPrice(), getString(R.string.rubble)));

        // The plural resource is given the count twice: once to pick the form and once as its
        // format argument.
        int bonus = orgs.getTotalBonus();
        textViewCartBallsAmount.setText(
                String.format("%s %s",
                        getString(R.string.cartYouGotBalls),
                        getResources().getQuantityString(R.plurals.cartBallsCounter,
                                bonus,
                                bonus)));

        // The discount row and its title are shown only for a positive discount and hidden
        // otherwise.
        if (orgs.getDiscount() > 0) {
            textViewCartDiscountValue.setText(String.format("%d %s", orgs.getDiscount(), getString(R.string.rubble)));
            textViewCartDiscountValue.setVisibility(View.VISIBLE);

            textViewCartDiscountlTitle.setVisibility(View.VISIBLE);

        } else {
            textViewCartDiscountValue.setVisibility(View.GONE);

            textViewCartDiscountlTitle.setVisibility(View.GONE);
        }

        // A delivery price of 0 or less shows the free-delivery text instead of a sum.
        if (orgs.getOrg().getDeliveryPrice() > 0) {
            textViewCartDeliveryValue.setText(orgs.getOrg().getDeliveryPrice() + " " + getString(R.string.rubble));
        } else {
            textViewCartDeliveryValue.setText(getString(R.string.cartDeliveryFree));
        }

        // After returning from ordering, canOrder already holds the returned value. The flag is
        // reset so later refreshes read the cart's own value again.
        if (backFromOrder) {
            // начинаем с чистого листа
            backFromOrder = false;
        } else {
            canOrder = orgs.getOrderCan();
        }

        // переключаем кнопку заказа в зависимости от того, возможно ли оформить заказ
        if ((getNetworkService().getUserInfo().isLogin() && canOrder.getWantedScore() > 0) || canOrder.getWantedMinSumm() > 0) {
            // Child 0 is the "not enough" message and child 1 the order button. The message is
            // shown when a logged-in user still needs points or when any user still needs to reach
            // the minimum sum.
            viewCartButtonBlock.setDisplayedChild(0);

            // set text
            String notEnaughtBalls = "";
            String anoutherPart = "";
            String ballsText = getString(R.string.CartNotEnaughtStart) + " ";

            // Missing points take priority over the missing sum. For example, a logged-in user
            // lacking 3 points sees the start text, then the bold plural for 3, then
            // cartNotEnaughtBalls.
            if (getNetworkService().getUserInfo().isLogin() && canOrder.getWantedScore() > 0) {
                String ballsCount = getResources().getQuantityString(R.plurals.cartBallsCounter,
                        canOrder.getWantedScore(), canOrder.getWantedScore()) + " ";
                notEnaughtBalls = ballsCount;
                anoutherPart = getString(R.string.cartNotEnaughtBalls);

            } else {
                // Otherwise the message shows the missing sum, for example 100 followed by the
                // rubble string, then cartTillMinSumOrder.
                String ruble =  canOrder.getWantedMinSumm() + " " +  getString(R.string.rubble) + " ";
                notEnaughtBalls = ruble;
                anoutherPart = getString(R.string.cartTillMinSumOrder);
            }

            SpannableStringBuilder str = new SpannableStringBuilder(ballsText + notEnaughtBalls + anoutherPart);
            // Only the middle part is bold. The span starts at ballsText.length() and spans
            // notEnaughtBalls.length() characters, so it covers exactly the count or sum.
            str.setSpan(new StyleSpan(Typeface.BOLD), ballsText.length(), ballsText.length() + notEnaughtBalls.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewCartCantOrder.setText(str);

            return false;
        } else {
            // покажем кнопку ЗАКАЗАТЬ
            viewCartButtonBlock.setDisplayedChild(1);
            // True means the cart can be ordered now. This value becomes ready_to_order in the
            // analytics sent from onEvent(CartDetailResponse).
            return true;
        }
    }

    /**
     * Hides both the button block and its shadow, so an empty list shows no panel at all.
     */
    private void hideBottomPanel() {
        viewCartButtonBlock.setVisibility(View.GONE);
        cartBottomPanelShadow.setVisibility(View.GONE);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.cartTitle;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // When a dialog closes, the list and panel are redrawn from the cached cart.
        if (adapter != null) {
            adapter.updateCart();
            setVisiibilityOfBottonPanel();
        }
    }

    @Override
    public void addBonusItemToCart(Item item) {
        // The reply comes back in onEvent(AddBonusItemResponse) through the private eventBus.
        getNetworkService().addBonusItemToCart(item, eventBus);
    }

    @Override
    public void removeBonusItemFromCart(Item item) {
        // Removal uses the score-item endpoint, so its reply is handled by
        // onEvent(RemoveScoreItemResponse).
        getNetworkService().removeScoreItemFromCart(item, eventBus);
    }

    /**
     * Before adding a bonus item, it looks for the item's org in the cart. If found with a missing
     * minimum sum above 0, it asks first; if found with nothing missing, it adds at once; if not
     * found, it asks using the item's own org name and delivery minimum.
     */
    @Override
    public void addItemAndCheckMinSumOrder(Item item) {
        // Stays false when the cart has no orgs or none matches the item's org id. Both cases lead
        // to the dialog below.
        boolean orgFound = false;
        if (getCartSingletone().getCart().getOrgs().size() != 0) {
            final long itemOrgID = item.getOrgID();

            for (ZakaOrgs zakaOrgs : getCartSingletone().getCart().getOrgs()) {
                if (itemOrgID == zakaOrgs.getOrg().getId()) {
                    // For example, if the item's org is in the cart with wantedMinSumm 200, the
                    // user is told to add 200 more before the item is added. With 0, the item goes
                    // straight in.
                    int minSum = zakaOrgs.getOrderCan().getWantedMinSumm();
                    if (minSum > 0) {
                        // сумма заказа меньше минимальной суммы доставки
                        // сначала нужно закинуть эту сумму
                        showNeedOrderInSummDialog(item, zakaOrgs.getOrg().getName(), minSum);
                    } else {
                        bonusItemInCartAdapter.addItemWithProgress(item);
                    }
                    orgFound = true;
                    break;
                }
            }
        }

        // The dialog is skipped inside showNeedOrderInSummDialog when the org name is empty or the
        // minimum is 0.
        if (!orgFound) {
            // в корзине вообще ничего
            // или не нашли организацию которая совпадает с организацией в Итеме
            showNeedOrderInSummDialog(item, item.getOrgName(), item.getDeliveryMinSumm());
        }
    }

    @Override
    public void showAlertDielogAnotherOrgs(Item item) {
        // Uses the shared non-cancelable yes/no dialog. On yes, the item goes through the same
        // minimum-sum check.
        showAlertDielogAnotherOrgsWithCustomCallback().onPositive((dialog, which) -> {
            addItemAndCheckMinSumOrder(item);
        }).show();
    }

    /**
     * Replacing an existing bonus item needs confirmation. The dialog cannot be dismissed by
     * tapping outside, and on yes the minimum-sum check runs.
     */
    @Override
    public void showAlertDialogAnotherScoreItem(Item item) {
        new MaterialDialog.Builder(this)
                .title(R.string.restrauntBonusItemAlreadyExistsTitle)
                .content(R.string.restrauntBonusItemAlreadyExistsMessage)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .cancelable(false)
                .onPositive((dialog, which) -> addItemAndCheckMinSumOrder(item))
                .show();
    }

    @Override
    public void showToastWaitCurrentOperation() {
        // Shown when the bonus list reports an operation still running.
        Utils.showShackbar(this, getString(R.string.restrauntBonusItemWait), root);
    }

    private void showNeedOrderInSummDialog(Item item, String orgName, int minSum) {
        // With no org name or a minimum of 0, there is nothing to warn about, so the item is added
        // with progress right away.
        if (TextUtils.isEmpty(orgName) || minSum == 0) {
            bonusItemInCartAdapter.addItemWithProgress(item);
            return;
        }

        // The message joins the restaurant name and the minimum sum in rubles. The item is added
        // only if the user confirms.
        new MaterialDialog.Builder(this)
                .title(R.string.itemListAlertOtherOrgsTitle)
                .content(getString(R.string.scoreNeedOrderInRestraunt) + " " +
                        orgName + " " +
                        getString(R.string.scoreOn) + " " +
                        minSum + " " + getString(R.string.rubble) + ". " +
                        getString(R.string.scoreContinue))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> bonusItemInCartAdapter.addItemWithProgress(item))
                .show();
    }

    /**
     * Returns the builder without showing it, so callers can attach their own onPositive and then
     * call show.
     */
    protected MaterialDialog.Builder showAlertDielogAnotherOrgsWithCustomCallback() {

        return new MaterialDialog.Builder(this).title(R.string.itemListAlertOtherOrgsTitle).content(R.string.itemListAlertOtherOrgMessage).positiveText(android.R.string.yes)
                .negativeText(android.R.string.no).cancelable(false);
    }

    @Override
    public void onOpenDishesCarouselClick(long itemId, ArrayList<ZakaItem> zakaItemArrayList, int position) {
        // The carousel is labelled with the first org's name in the cached cart, whatever org the
        // items belong to.
        BonusCarouselActivity.show(this, itemId, zakaItemArrayList, position, getCartSingletone().getCart().getOrgs().get(0).getOrg().getName(),
                true);
    }

    /**
     * Handles the add-bonus reply. It logs the carousel action, clears the progress marker in both
     * adapters, and on success updates the bonus adapter, the application-wide bus and the cart
     * singleton.
     */
    @Subscribe
    public void onEvent(AddBonusItemResponse response) {
        Amplitude.getInstance().logEvent("action_bonus_carousel");

        Item item = (Item) response.getBundle();
        // The item may have been marked in either adapter, so it is cleared from both, before the
        // error check.
        adapter.removeItemFromProgressList(item);
        bonusItemInCartAdapter.removeItemFromProgressList(item);

        if (onErrorHandler(response, false, root)) {
            return;
        }
        // The bonus adapter gets the new cart directly because it keeps its own copy. The main
        // adapter reads from the singleton set just below.
        bonusItemInCartAdapter.setCart(response.getResult());
        MyApplication.BUS.post(response.getResult());
        getCartSingletone().setCart(response.getResult());

        adapter.updateCart();
        setVisiibilityOfBottonPanel();
    }
}
