/*
 * Binds one dish row: its price, its like count, a three-state count panel and the add, increment
 * and decrement buttons. User actions are forwarded to an ItemInteface listener. bindOtherElements
 * chooses the panel state from the flag and from whether the cart already holds the dish. It then
 * sets click listeners that capture the dish and the cart line found at bind time. In
 * global-search mode an extra button opens the dish's restaurant.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.model.OrderItem;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentItemViewHolder;

public class ItemViewHolder extends ParentItemViewHolder<ItemViewHolder.ItemInteface> {

    /**
     * Index of the viewSwitcherItemCount child showing the plus/minus controls with the count;
     * children 0 and 1 are chosen by literal index below.
     */
    private static final int VIEW_PLUSMINUS = 2;

    public AppCompatButton buttonItemInc;
    public AppCompatButton buttonItemDec;
    public AppCompatButton buttonItemSearchGoRest;
    public AppCompatTextView textViewItemPrice;
    public AppCompatTextView textViewItemCount;
    public AppCompatTextView textViewItemLike;
    public View viewItemOrderPanel;

    /**
     * Only the three-argument constructor changes this, enabling the go-to-restaurant button.
     */
    private boolean isGlobalSearch = false;

    public interface ItemInteface {
        void incItemCount(Item item);

        void decItemCount(Item item, int val);

        void onShowAlertDielogAnotherOrgs(Item item);

        void onOpenDishesCarouselClick(ZakaItem item);
    }

    public ItemViewHolder(View view, ItemInteface listener) {
        super(view, listener);
    }

    public ItemViewHolder(View view, ItemInteface listener, boolean isGSearch) {
        super(view, listener);
        isGlobalSearch = isGSearch;
    }

    @Override
    protected void initOtherElements(View itemView) {
        textViewItemLike = itemView.findViewById(R.id.textViewItemLike);
        textViewItemPrice = itemView.findViewById(R.id.textViewItemPrice);
        buttonItemDec = itemView.findViewById(R.id.buttonItemDec);
        textViewItemCount = itemView.findViewById(R.id.textViewItemCount);
        buttonItemInc = itemView.findViewById(R.id.buttonItemInc);
        buttonItemSearchGoRest = itemView.findViewById(R.id.buttonItemSearchGoRest);
        viewItemOrderPanel = itemView.findViewById(R.id.viewItemOrderPanel);
        // Swallows clicks so they don't reach the item view underneath
        viewItemOrderPanel.setOnClickListener((v -> {
        }));
    }

    @Override
    protected void bindOtherElements(Item item, CartSingletone cart, boolean flag) {
        // The go-to-restaurant button may be absent from the layout, hence the null check.
        if (buttonItemSearchGoRest != null) {
            if(!isGlobalSearch)
                buttonItemSearchGoRest.setVisibility(View.GONE);
            else {
                buttonItemSearchGoRest.setOnClickListener((v -> {
                    // Opens the restaurant screen using the dish's org id and name, with empty
                    // strings and 0 for the other parameters.
                    RestrauntActivity.show(buttonItemSearchGoRest.getContext(), "", 0,  item.getOrgID(), item.getOrgName(), "", true);
                }));
                buttonItemSearchGoRest.setVisibility(View.VISIBLE);
            }
        }

        // For example, a cost of 350 is shown as "350 " followed by the rubble string resource.
        textViewItemPrice.setText(String.format("%d %s", item.getCost(), textViewItemPrice.getContext().getResources().getString(R.string.rubble)));


        if (textViewItemLike != null) {
            // A like count of zero or less hides the view and clears its text, so a recycled row
            // shows no stale number.
            textViewItemLike.setVisibility(item.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
            textViewItemLike.setText(item.getLikeCount() > 0 ? String.format("%d", item.getLikeCount()) : "");
        }

        // The lookup runs once per bind and the listeners below capture its result, so they see
        // the cart as it was at this bind.
        OrderItem oItem = getItemInCart(cart, item.getId());

        // The flag wins over cart state: child 0 is shown even if the dish is already in the cart.
        if (flag) {
            viewSwitcherItemCount.setDisplayedChild(0);
        } else if (oItem != null) {
            viewSwitcherItemCount.setDisplayedChild(VIEW_PLUSMINUS);
            textViewItemCount.setText(String.valueOf(oItem.getAmount()));
        } else {
            // Not in the cart: show child 1 and reset the count to 0, since the holder may still
            // show text from a previous row.
            viewSwitcherItemCount.setDisplayedChild(1);
            textViewItemCount.setText(String.valueOf(0));
        }

        buttonItemInc.setOnClickListener((v) -> {
            itemInteface.incItemCount(item);
        });
        buttonItemDec.setOnClickListener((v) -> {
            // Decrement does nothing if the dish was not in the cart at bind time; otherwise it
            // passes the amount then held, for example 3.
            if (oItem != null)
                itemInteface.decItemCount(item, oItem.getAmount());
        });

        buttonItemAddToCart.setOnClickListener((v) -> {
            // If the cart already holds dishes from another organisation, the listener is asked to
            // show a confirmation instead of adding directly.
            if (isThereOtherOrgs(cart, item.getOrgID()))
                itemInteface.onShowAlertDielogAnotherOrgs(item);
            else
                itemInteface.incItemCount(item);

        });
    }

    @Override
    protected void onItemClickListener(Item item) {
        // The cast assumes the bound item is a ZakaItem; any other Item type throws
        // ClassCastException here.
        itemInteface.onOpenDishesCarouselClick((ZakaItem) item);
    }

    /**
     * Scans every organisation and every order line, returning the first line whose dish id
     * matches, or null when nothing matches or the cart has no organisations.
     */
    private OrderItem getItemInCart(CartSingletone cart, long id) {
        if (cart.getCart().getOrgs().size() > 0) {
            for (ZakaOrgs o : cart.getCart().getOrgs()) {
                for (ZakaOrderItem oItem : o.getItems()) {
                    if (oItem.getItem().getId() == id)
                        return oItem;
                }
            }
        }
        return null;
    }

}
