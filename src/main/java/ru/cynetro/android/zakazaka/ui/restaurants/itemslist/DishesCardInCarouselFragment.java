/*
 * Shows one dish as a carousel page and lets the user add it to or remove it from the cart. The
 * parent class builds the card through createItemViewHolder and gets the fragment's bus from
 * createEventBus. The view holder calls incItemCount, decItemCount and the dialog hook, which mark
 * the card busy, rebind it and send a cart request through networkService on that bus. The
 * @Subscribe handlers then take the AddItemResponse or RemoveItemResponse, clear the busy flag,
 * rebind, and post the resulting cart on MyApplication.BUS.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import com.afollestad.materialdialogs.MaterialDialog;
import com.my.tracker.MyTracker;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.responses.AddItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveItemResponse;
import ru.cynetro.android.zakazaka.ui.constructor.ConstructorActivity;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentCardInCarouselFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentItemViewHolder;

public class DishesCardInCarouselFragment extends ParentCardInCarouselFragment implements ItemViewHolder.ItemInteface {

    /**
     * Filled from the fragment arguments before the view exists. It is read when the view holder
     * is built and again after each successful add.
     */
    protected boolean fromGlobalSearch;

    /**
     * Puts item, position and flag into the fragment's arguments through the builder, and the
     * returned object is the DishesCardInCarouselFragment_ subclass.
     */
    public static DishesCardInCarouselFragment newInstance(ZakaItem item, int position, boolean fromGlobalSearch) {
        return DishesCardInCarouselFragment_.builder().item(item).position(position).fromGlobalSearch(fromGlobalSearch).build();
    }

    @Override
    protected ParentItemViewHolder createItemViewHolder() {
        // Only the global-search case uses the three-argument constructor, passing an extra true
        // to ItemViewHolder.
        if (!fromGlobalSearch) {
            return new ItemViewHolder(viewDishesCard, this);
        } else {
            return new ItemViewHolder(viewDishesCard, this, true);
        }
    }

    @Override
    protected EventBus createEventBus() {
        // Besides making the bus, this reports the item page twice. MyApplication.facebookEvent
        // gets "Item" with name and price, and MyTracker gets "itemPage" with id and price. The %d
        // format needs an integer value, so a cost of 350 becomes "350".
        Map<String, String> params = new HashMap<>();
        params.put("name", item.getName());
        params.put("price", String.format("%d", item.getCost()));

        MyApplication.facebookEvent("Item", params);
        Map<String, String> paramsMyTarget = new HashMap<>();
        paramsMyTarget.put("id", String.format("%d", item.getId()));
        paramsMyTarget.put("price", String.format("%d", item.getCost()));
        MyTracker.trackEvent("itemPage", paramsMyTarget);
        // A new bus for this fragment. The cart requests below pass getEventBus(), so the
        // responses to them are expected on this fragment's handlers.
        return new EventBus();
    }

    @Override
    public void incItemCount(Item item) {
        // Only a type 0 item is sent straight to the cart and awaits a response, so only then is
        // the card marked busy. Other types open ConstructorActivity.
        if (item.getType() == 0) {
            isItemInProgress = true;
        }
        // Rebinding before the request lets the card show the busy state at once. For non-zero
        // types it only redraws the card.
        bindItem();
        if (item.getType() == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("name", item.getName());
            params.put("price", String.format("%d", item.getCost()));
            MyApplication.facebookEvent("Add_to_cart_Item", params);
            networkService.addItemToCart(item, getEventBus());
        } else {
            ConstructorActivity.show(getActivity(), item.getId(), item.getName(), item.getCost());
        }
    }

    @Override
    public void decItemCount(Item item, int position) {
        // Removal always goes to the server, so the card is marked busy for every type. The
        // position argument is not used here.
        isItemInProgress = true;
        bindItem();
        networkService.removeItemFromCart(item, getEventBus());
    }

    @Override
    public void onShowAlertDielogAnotherOrgs(Item item) {
        // The dialog cannot be cancelled. Only the positive button acts, and it calls incItemCount
        // again with the same item. The negative button just closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.itemListAlertOtherOrgsTitle)
                .content(R.string.itemListAlertOtherOrgMessage)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .cancelable(false)
                .onPositive((dialog, which) -> incItemCount(item))
                .show();
    }

    @Subscribe
    public void onEvent(AddItemResponse addItemResponse) {
        // The bundle carries the Item that was sent. Comparing ids skips responses for another
        // dish, so a card for id 12 ignores a response for id 15. A null bundle is ignored as
        // well.
        Item item = (Item) addItemResponse.getBundle();
        if (item != null && item.getId() == this.item.getId()) {
            isItemInProgress = false;

            // When onErrorHandler reports an error, the card is still rebound so the busy state
            // goes away, and no cart is posted.
            if (onErrorHandler(addItemResponse, rootView)) {
                bindItem();
                return;
            }

            // Hands the new cart to every subscriber of the app-wide bus before this card redraws.
            MyApplication.BUS.post(addItemResponse.getResult());
            bindItem();
            // Items added from the global search open their restaurant afterwards
            if (fromGlobalSearch) {
                // Only the organisation id and name are passed on. The other string arguments are
                // empty and the number is 0.
                RestrauntActivity.show(getActivity(), "",0,
                        this.item.getOrgID(), this.item.getOrgName(), "", true);
            }
        }
    }

    @Subscribe
    public void onEvent(RemoveItemResponse removeItemResponse) {
        // No id check is made here: every RemoveItemResponse delivered to this fragment's bus
        // clears the busy flag.
        isItemInProgress = false;

        if (onErrorHandler(removeItemResponse, rootView)) {
            bindItem();
            return;
        }

        MyApplication.BUS.post(removeItemResponse.getResult());
        bindItem();
    }

    @Override
    public void onOpenDishesCarouselClick(ZakaItem item) {
        // The passed item is ignored, and the listener receives this card's own position.
        listener.onDishesCardClick(position);
    }
}
