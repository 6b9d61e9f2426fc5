/*
 * RecyclerView adapter for bonus dishes in the cart. Each row is a scoreitems BonusItemViewHolder
 * whose callbacks come back to this adapter, and they are forwarded to a BonusListAdapter
 * listener. progressItems works as a one-operation lock: while it holds any item, add and remove
 * requests only trigger a wait toast. Otherwise the item is marked, the rows are redrawn to show
 * its progress, and the listener performs the cart change.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentDishesAdapter;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusItemViewHolder;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusListAdapter;

public class BonusItemInCartAdapter extends ParentDishesAdapter implements BonusItemViewHolder.BonusItemInteface {

    public interface OnItemOrderClickListener {

        void addItemAndCheckMinSumOrder(Item item);

        void showToastWaitCurrentOperation();

        void addBonusItemToCart(Item item);

        void removeBonusItemFromCart(Item item);

        void showAlertDielogAnotherOrgs(Item item);

        void showAlertDialogAnotherScoreItem(Item item);
    }

    /**
     * Receives every row action. This is the BonusListAdapter listener type, not the interface
     * declared above.
     */
    private BonusListAdapter.OnItemOrderClickListener itemInteface;

    public BonusItemInCartAdapter(CartSingletone cartSingletone, OnOpenDishesCarouselClickListener
            onOpenDishesCarouselClickListener, BonusListAdapter.OnItemOrderClickListener itemInteface) {
        super(cartSingletone, onOpenDishesCarouselClickListener);
        this.itemInteface = itemInteface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bonus_dish_in_cart, parent, false);
        return new BonusItemViewHolder(view, this);
    }

    /**
     * Each row shows a progress state when its item is currently in progressItems.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BonusItemViewHolder)holder).bind(items.get(position), progressItems.contains(items.get(position)), cart);
    }

    @Override
    public void addBonusItem(Item item) {
        itemInteface.addItemAndCheckMinSumOrder(item);
    }

    public void addItemWithProgress(Item item) {
        // Example: if item A is still in progress, tapping B shows the toast only. With an empty
        // set, B is marked, all rows redraw, and then the listener is asked to add B.
        if (progressItems.size()>0) {
            itemInteface.showToastWaitCurrentOperation();
        } else {
            progressItems.add(item);
            notifyDataSetChanged();
            itemInteface.addBonusItemToCart(item);
        }
    }

    @Override
    public void removeBonusItem(Item item) {
        // Uses the same lock as addItemWithProgress, so an add and a remove can never run at the
        // same time.
        if (progressItems.size()>0) {
            itemInteface.showToastWaitCurrentOperation();
        } else {
            progressItems.add(item);
            notifyDataSetChanged();
            itemInteface.removeBonusItemFromCart(item);
        }
    }

    @Override
    public void onShowAlertDielogAnotherOrgs(Item item) {
        itemInteface.showAlertDielogAnotherOrgs(item);
    }

    @Override
    public void onShowAlertDielogAnotherScoreItem(Item item) {
        itemInteface.showAlertDialogAnotherScoreItem(item);
    }

    @Override
    public void onOpenBonusDishesCarouselClick(long position) {
        // Passes the tapped position together with the adapter's full items list and totalItems,
        // so the carousel can page through all of them.
        onOpenDishesCarouselClickListener.onOpenDishesCarouselClick(position, items, totalItems);
    }
}
