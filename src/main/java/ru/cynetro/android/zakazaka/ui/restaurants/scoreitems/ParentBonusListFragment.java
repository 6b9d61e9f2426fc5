/*
 * Base for fragments that list bonus (score) items and let the user add them to the cart or remove
 * them. Add and remove requests go out through networkService with this fragment's event bus, and
 * the matching AddBonusItemResponse and RemoveScoreItemResponse handlers clear the item's progress
 * state, update the adapter's cart and re-post the new cart on the application bus. Before an item
 * is added, addItemAndCheckMinSumOrder decides whether to warn about a minimum order sum, using
 * the cart's entry for the item's organization or, failing that, the item's own delivery minimum.
 * The confirmation dialogs route back into that check or into the adapter's addItemWithProgress.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.io.rest.responses.AddBonusItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveScoreItemResponse;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentDishesAdapter;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentItemListInCategoryFragment;
import ru.cynetro.android.zakazaka.utils.Utils;

public abstract class ParentBonusListFragment extends ParentItemListInCategoryFragment implements BonusListAdapter.OnItemOrderClickListener {


    @Override
    protected ParentDishesAdapter createAdapter() {
        // The adapter is given the cart singleton and this fragment, which is passed twice and so
        // serves in both listener roles of its constructor.
        return new BonusListAdapter(getCartSingletoneListener.getCartSingletone(), this, this);
    }

    @Subscribe
    public void onEvent(AddBonusItemResponse addBonusItemResponse) {

        // The request's bundle carries the Item that was sent, so the handler knows which row to
        // update.
        Item item = (Item) addBonusItemResponse.getBundle();
        // Progress is cleared before the error check, so the item stops showing progress even when
        // the request failed.
        adapter.removeItemFromProgressList(item);

        if (onErrorHandler(addBonusItemResponse, false, rootView)) {
            return;
        }
        adapter.setCart(addBonusItemResponse.getResult());
        // The new cart is re-posted on the application bus so other screens can refresh their cart
        // state.
        MyApplication.BUS.post(addBonusItemResponse.getResult());
        // Only a subclass whose runtime simple name is ScoreItemsFragment_ opens the restaurant
        // screen after a successful add; other subclasses stay on the list.
        if(getClass().getSimpleName().equals("ScoreItemsFragment_"))
            RestrauntActivity.show(getActivity(), "", 0, item.getOrgID(), item.getOrgName(), "", true);
    }

    @Subscribe
    public void onEvent(RemoveScoreItemResponse removeBonusItemResponse) {

        Item item = (Item) removeBonusItemResponse.getBundle();
        adapter.removeItemFromProgressList(item);

        if (onErrorHandler(removeBonusItemResponse, false, rootView)) {
            return;
        }
        adapter.setCart(removeBonusItemResponse.getResult());
        MyApplication.BUS.post(removeBonusItemResponse.getResult());
    }



    @Override
    public void addBonusItemToCart(Item item) {
        // The request is sent with this fragment's event bus; the onEvent handlers above take the
        // matching response type.
        networkService.addBonusItemToCart(item, getEventBus());
    }


    @Override
    public void removeBonusItemFromCart(Item item) {
        networkService.removeScoreItemFromCart(item, getEventBus());
    }



    @Override
    public void addItemAndCheckMinSumOrder(Item item) {
        // Set once the cart holds an entry for the item's organization; if it stays false, the
        // item's own delivery minimum is used instead.
        boolean isOrganization = false;

        // With an empty organization list, the loop is skipped and the item's delivery minimum
        // decides.
        if (getCartSingletoneListener.getCartSingletone().getCart().getOrgs().size() != 0) {

                for (ZakaOrgs o : getCartSingletoneListener.getCartSingletone().getCart().getOrgs()) {
                    // Example: the cart holds organization 5 with a wanted minimum of 300, so an
                    // item of organization 5 shows the dialog with 300. An item of organization 7
                    // falls through to its own delivery minimum, and if that minimum is 0 it is
                    // added directly.
                    if (item.getOrgID() == o.getOrg().getId()) {
                        isOrganization = true;
                        if (o.getOrderCan().getWantedMinSumm() > 0) {
                            showNeedOrderInSummDialog(item, o.getOrg().getName(), o.getOrderCan().getWantedMinSumm());
                        } else
                            ((BonusListAdapter) adapter).addItemWithProgress(item);
                        break;
                    }
                }

            if(!isOrganization)
                showNeedOrderInSummDialog(item, item.getOrgName(), item.getDeliveryMinSumm());
        } else {
            showNeedOrderInSummDialog(item, item.getOrgName(), item.getDeliveryMinSumm());
        }
    }

    @Override
    public void showAlertDielogAnotherOrgs(final Item cartItem) {

        showAlertDielogAnotherOrgsWithCustomCallback()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming that items from other organizations may be mixed runs the
                        // minimum-sum check again.
                        addItemAndCheckMinSumOrder(cartItem);
                    }
                }).show();
    }

    @Override
    public void showAlertDialogAnotherScoreItem(final Item cartItem) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.restrauntBonusItemAlreadyExistsTitle)
                .content(R.string.restrauntBonusItemAlreadyExistsMessage)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        addItemAndCheckMinSumOrder(cartItem);
                    }
                })
                .show();
    }

    @Override
    public void showToastWaitCurrentOperation() {
        Utils.showShackbar(getActivity(),getString(R.string.restrauntBonusItemWait),rootView);
    }


    private void showNeedOrderInSummDialog(final Item cartItem, String orgName, int summ) {
        // An empty organization name or a zero sum skips the dialog and adds the item at once.
        if(TextUtils.isEmpty(orgName) || summ == 0){
            ((BonusListAdapter) adapter).addItemWithProgress(cartItem);
            return;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.itemListAlertOtherOrgsTitle)
                .content(getString(R.string.scoreNeedOrderInRestraunt) + " " + orgName + " " + getString(R.string.scoreOn) + " " + summ
                        + " " + getString(R.string.rubble) + ". " + getString(R.string.scoreContinue))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ((BonusListAdapter) adapter).addItemWithProgress(cartItem);
                    }
                })
                .show();
    }


}
