/*
 * Recycler adapter that builds BonusItemViewHolder rows and passes their clicks on to an
 * OnItemOrderClickListener. It allows one cart operation at a time: progressItems holds the item
 * in flight, and while that list is not empty, further add or remove requests only trigger a wait
 * notice.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentDishesAdapter;

public class BonusListAdapter extends ParentDishesAdapter implements BonusItemViewHolder.BonusItemInteface {
    private OnItemOrderClickListener itemInteface;


    public BonusListAdapter(CartSingletone cart, OnOpenDishesCarouselClickListener onOpenDishesCarouselClickListener, OnItemOrderClickListener itemInteface) {
        super(cart, onOpenDishesCarouselClickListener);
        this.itemInteface = itemInteface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bonus_dish_in_category, parent, false);
        return new BonusItemViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BonusItemViewHolder) holder).bind(items.get(position), progressItems.contains(items.get(position)), this.cart);
    }

    @Override
    public void addBonusItem(Item item) {
        // A row's add request goes to the listener's minimum-sum check instead of straight to the
        // cart. addItemWithProgress is the separate entry that starts the cart request.
        itemInteface.addItemAndCheckMinSumOrder(item);
    }

    public void addItemWithProgress(Item item) {
        // If any item is already in progress, say the list size is 1, the request is refused with
        // a notice. Otherwise the item is marked and the rows are redrawn so it shows as in
        // progress, and then the cart call starts.
        if (progressItems.size() > 0) {
            itemInteface.showToastWaitCurrentOperation();
        } else {
            progressItems.add(item);
            notifyDataSetChanged();
            itemInteface.addBonusItemToCart(item);
        }
    }

    @Override
    public void removeBonusItem(Item item) {
        if (progressItems.size() > 0) {
            itemInteface.showToastWaitCurrentOperation();
        } else {
            progressItems.add(item);
            // Same one-at-a-time rule as adding; the full refresh lets the row switch to its
            // progress state before the request starts.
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
    public void onOpenBonusDishesCarouselClick(long itemId) {
        // Passes the loaded list and totalItems along with the tapped id.
        onOpenDishesCarouselClickListener.onOpenDishesCarouselClick(itemId, items, totalItems);
    }

    public interface OnItemOrderClickListener {
        void addItemAndCheckMinSumOrder(Item item);

        void removeBonusItemFromCart(Item item);

        void addBonusItemToCart(Item item);

        void showAlertDielogAnotherOrgs(Item item);

        void showAlertDialogAnotherScoreItem(Item item);

        void showToastWaitCurrentOperation();
    }

}
