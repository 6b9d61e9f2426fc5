/*
 * Shows one bonus (score) dish as a carousel page and adds it to or removes it from the cart
 * through the network service. Before adding, it looks for the dish's organisation in the cart. If
 * found, that entry's wanted minimum applies; if not, the dish's own delivery minimum does. A
 * nonzero minimum with a known organisation name asks the user to confirm first. While a request
 * runs, isItemInProgress is set and the card is rebound; each response clears it, rebinds and
 * forwards the result on MyApplication.BUS. A successful add then closes the activity when opened
 * from the cart, or otherwise opens the dish's restaurant.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import android.os.Build;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.io.rest.responses.AddBonusItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveScoreItemResponse;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentCardInCarouselFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentItemViewHolder;

public class BonusCardInCarouselFragment extends ParentCardInCarouselFragment implements BonusItemViewHolder.BonusItemInteface {

    /**
     * Filled from the fragment arguments; decides which bus receives the add response and what
     * happens after a successful add.
     */
    protected boolean goFromCart;

    /**
     * Returns the argument-injecting subclass, so the fields read from arguments are populated on
     * create.
     */
    public static BonusCardInCarouselFragment newInstance(ZakaItem cat, int position, boolean goFromCart) {
        return BonusCardInCarouselFragment_.builder()
                .item(cat)
                .position(position)
                .goFromCart(goFromCart)
                .build();
    }

    @Override
    protected EventBus createEventBus() {
        // A new bus for each call, separate from MyApplication.BUS, so responses sent to it are
        // kept apart from the application-wide bus.
        return new EventBus();
    }

    @Override
    protected ParentItemViewHolder createItemViewHolder() {
        return new BonusItemViewHolder(viewDishesCard, this);
    }

    private void showNeedOrderInSummDialog(Item item, String orgName, int minSumm) {
        // An empty organisation name or a zero minimum skips the dialog and adds at once; for
        // example, name "Cafe" with minimum 500 asks first, and confirming adds the dish.
        if(!TextUtils.isEmpty(orgName) && minSumm != 0)
        new MaterialDialog.Builder(getActivity())
                .title(R.string.itemListAlertOtherOrgsTitle)
                .content(getString(R.string.scoreNeedOrderInRestraunt) + " " + orgName + " " + getString(R.string.scoreOn) + " " + minSumm + " " + getString(R.string.rubble) + ". " + getString(R.string.scoreContinue))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        addItem(item);
                    }
                }).show();
        else addItem(item);
    }

    @Override
    public void addBonusItem(final Item item) {
        // An empty cart cannot contain the dish's organisation, so it goes straight to the dish's
        // own delivery minimum.
        if (getCartSingletoneListener.getCartSingletone().getCart().getOrgs().size() != 0) {
            long numOrg = item.getOrgID();

            boolean flagNeedOrder = false;
            for (ZakaOrgs o : getCartSingletoneListener.getCartSingletone().getCart().getOrgs()) {
                // Organisations are matched by id; the break makes the first matching cart entry
                // the only one considered.
                if (numOrg == o.getOrg().getId()) {
                    // Only a positive wanted minimum prompts the user; zero or less adds directly.
                    if (o.getOrderCan().getWantedMinSumm() > 0) {
                        showNeedOrderInSummDialog(item, o.getOrg().getName(), o.getOrderCan().getWantedMinSumm());
                    } else {
                        addItem(item);
                    }

                    flagNeedOrder = true;
                    break;
                }
            }
            // The dish's organisation is not in the cart yet, so the minimum comes from the dish
            // itself.
            if (!flagNeedOrder) {
                showNeedOrderInSummDialog(item, item.getOrgName(),  item.getDeliveryMinSumm());
            }
        } else {
            showNeedOrderInSummDialog(item, item.getOrgName(),  item.getDeliveryMinSumm());
        }
    }

    private void addItem(Item item) {
        // The flag is set before rebinding so the card reflects the running request until a
        // response clears it.
        isItemInProgress = true;
        bindItem();
        // When opened from the cart, the add response is posted on the application bus instead of
        // this fragment's bus.
        networkService.addBonusItemToCart(item, goFromCart ? MyApplication.BUS : getEventBus());
    }


    @Override
    public void removeBonusItem(Item item) {
        isItemInProgress = true;
        bindItem();
        // Removal always reports back on this fragment's own bus.
        networkService.removeScoreItemFromCart(item, getEventBus());
    }

    @Override
    public void onShowAlertDielogAnotherOrgs(final Item item) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.itemListAlertOtherOrgsTitle)
                .content(R.string.itemListAlertOtherOrgMessage)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Confirming re-enters addBonusItem, so the minimum-sum check still runs
                        // afterwards.
                        addBonusItem(item);
                    }
                }).show();
    }

    @Override
    public void onShowAlertDielogAnotherScoreItem(final Item item) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.restrauntBonusItemAlreadyExistsTitle)
                .content(R.string.restrauntBonusItemAlreadyExistsMessage)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // As above, confirming goes through the full addBonusItem flow, including
                        // its minimum-sum check.
                        addBonusItem(item);
                    }
                }).show();
    }

    @Override
    public void onOpenBonusDishesCarouselClick(long itemId) {
        // The dish id is ignored; the listener receives this page's carousel position.
        listener.onDishesCardClick(position);
    }

    @Subscribe
    public void onEvent(AddBonusItemResponse response) {
        // Cleared before the error check so both the error and success paths rebind with the
        // request finished.
        isItemInProgress = false;
        // On error the handler's result stops processing, so nothing is forwarded and no
        // navigation happens.
        if (onErrorHandler(response, rootView)) {
            bindItem();
            return;
        }

        // The result is re-posted on the application bus so screens listening there can see the
        // changed cart.
        MyApplication.BUS.post(response.getResult());

        bindItem();
        if (goFromCart) {
            Amplitude.getInstance().logEvent("action_bonus_carousel");

            // From API 21, finishAfterTransition lets a shared-element exit transition play; older
            // versions just finish.
            if (Build.VERSION.SDK_INT >= 21) {
                getActivity().finishAfterTransition();
            } else {
                getActivity().finish();
            }
        } else {
            // Not opened from the cart: opens the dish's restaurant, with empty strings and 0 for
            // the unused parameters.
            RestrauntActivity.show(getActivity(), "", 0, item.getOrgID(), item.getOrgName(), "", true);
        }
    }

    @Subscribe
    public void onEvent(RemoveScoreItemResponse response) {
        isItemInProgress = false;
        if (onErrorHandler(response, rootView)) {
            bindItem();
            return;
        }

        // Removal only forwards the result and rebinds; it does not navigate.
        MyApplication.BUS.post(response.getResult());

        bindItem();
    }

}
