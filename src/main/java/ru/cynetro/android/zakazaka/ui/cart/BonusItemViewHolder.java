/*
 * Holds one bonus-item row in the cart. It uses the price view to show a fixed bonus title, and
 * forwards a row tap to CartBonusItemInterface as a ZakaItem.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.base.BaseItemViewHolder;

class BonusItemViewHolder extends BaseItemViewHolder<BonusItemViewHolder.CartBonusItemInterface> {

    public AppCompatTextView textViewItemPrice;

    BonusItemViewHolder(View itemView, CartBonusItemInterface cartBonusItemInterface) {
        super(itemView, cartBonusItemInterface);
    }

    @Override
    protected void initOtherElements(View itemView) {
        textViewItemPrice = itemView.findViewById(R.id.textViewItemPrice);
    }

    @Override
    protected void bindOtherElements(Item item, CartSingletone cartSingletone, boolean isItemInProgress) {
        // Shows the same title string whatever the item, cart state or progress flag.
        textViewItemPrice.setText(R.string.cartBonusItemTitle);
    }

    @Override
    protected void onItemClickListener(Item item) {
        // The bound Item must actually be a ZakaItem; any other subtype throws ClassCastException
        // here.
        itemInteface.onOpenBonusItemCardClick((ZakaItem) item);
    }

    interface CartBonusItemInterface {

        void onOpenBonusItemCardClick(ZakaItem item);
    }
}
