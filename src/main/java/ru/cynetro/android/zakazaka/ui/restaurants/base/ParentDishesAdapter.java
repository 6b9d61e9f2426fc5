/*
 * Base RecyclerView adapter for a paged dish list. It holds the loaded items, the server's total
 * count, a list of items in progress and the shared cart. setData loads the first page and addData
 * appends later ones, while isNeedMoreItems tells the endless-scroll code whether another page is
 * due.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Item;

public abstract class ParentDishesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {
    protected ArrayList<ZakaItem> items;
    protected int totalItems;
    protected List<Item> progressItems;
    protected CartSingletone cart;
    protected OnOpenDishesCarouselClickListener onOpenDishesCarouselClickListener;

    public interface OnOpenDishesCarouselClickListener {
        void onOpenDishesCarouselClick(long itemId, ArrayList<ZakaItem> items, int id);
    }

    public ParentDishesAdapter(CartSingletone cart, OnOpenDishesCarouselClickListener onOpenDishesCarouselClickListener) {
        items = new ArrayList<>();
        progressItems = new ArrayList<>();
        this.cart = cart;
        this.onOpenDishesCarouselClickListener = onOpenDishesCarouselClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isNeedMoreItems() {
        // More items are needed while fewer are loaded than the total; with 20 of 35 loaded, this
        // is true.
        return items.size() < totalItems;
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Drops the item and redraws only its row, which is found by equals in items.
     */
    public void removeItemFromProgressList(Item item) {
        progressItems.remove(item);
        notifyItemChanged(items.indexOf(item));
    }

    /**
     * Replaces everything; suited to a reload from offset 0.
     */
    public void setData(List<ZakaItem> localList, int totalItems) {
        items.clear();
        items.addAll(localList);
        this.totalItems = totalItems;

        notifyDataSetChanged();
    }

    /**
     * Appends a page, and the total is refreshed from the latest response.
     */
    public void addData(List<ZakaItem> localList, int totalItems) {
        items.addAll(localList);
        this.totalItems = totalItems;

        notifyDataSetChanged();
    }

    public CartSingletone getCart() {
        return cart;
    }

    /**
     * Updates the shared cart object in place, so every holder bound to it sees the change, then
     * redraws all rows.
     */
    public void setCart(ZakaCart cart) {
        this.cart.setCart(cart);

        notifyDataSetChanged();
    }
}
