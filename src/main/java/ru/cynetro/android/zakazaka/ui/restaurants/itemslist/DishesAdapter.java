/*
 * Binds dishes from the inherited items list into ItemViewHolder rows and relays their cart
 * actions to an OnItemOrderClickListener. Before forwarding an add or a remove, it puts the item
 * in progressItems and refreshes, so the row is rebound with its progress flag set. Carousel
 * clicks pass the dish id, the loaded items and totalItems to the inherited carousel listener.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentDishesAdapter;

public class DishesAdapter extends ParentDishesAdapter implements EndlessAdapter, ItemViewHolder.ItemInteface {

    private OnItemOrderClickListener onItemOrderClickListener;

    public DishesAdapter(CartSingletone cart, ParentDishesAdapter.OnOpenDishesCarouselClickListener onOpenDishesCarouselClickListener, OnItemOrderClickListener listener) {
        super(cart, onOpenDishesCarouselClickListener);

        this.onItemOrderClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Every row uses this one layout, whatever viewType is.
        view = inflater.inflate(R.layout.item_dish_in_category, parent, false);

        return new ItemViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind(items.get(position), progressItems.contains(items.get(position)), cart);
    }

    @Override
    public void onOpenDishesCarouselClick(ZakaItem clickedItem) {
        // Passes the whole loaded list and the total count, not only the clicked item.
        onOpenDishesCarouselClickListener.onOpenDishesCarouselClick(clickedItem.getId(), items, totalItems);
    }

    @Override
    public void incItemCount(Item item) {
        // An add marks the item as in progress only when its type is 0, while a remove marks any
        // type. notifyDataSetChanged rebinds every row, not just this one.
        if (!progressItems.contains(item) && item.getType() == 0) {
            progressItems.add(item);
            notifyDataSetChanged();
        }

        // Forwarded even when the item is already in progress, so each repeated tap reaches the
        // listener.
        onItemOrderClickListener.onAddItemToCartClick(item);
    }

    @Override
    public void decItemCount(Item item, int position) {
        if (!progressItems.contains(item)) {
            progressItems.add(item);
            notifyDataSetChanged();
        }

        onItemOrderClickListener.onRemoveItemFromCartClick(item);
    }

    @Override
    public void onShowAlertDielogAnotherOrgs(Item item) {
        onItemOrderClickListener.onShowAlertDielogAnotherOrgs(item);
    }

    /**
     * Implemented by the adapter's owner. This adapter calls every method except
     * onSetAmountItemClick.
     */
    public interface OnItemOrderClickListener {
        void onAddItemToCartClick(Item item);

        void onRemoveItemFromCartClick(Item item);

        void onSetAmountItemClick(Item item);

        void onShowAlertDielogAnotherOrgs(Item item);
    }
}
