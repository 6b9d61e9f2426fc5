/*
 * Row holder for an item inside a set in the cart. It forwards a delete tap and a row tap to
 * CartSetItemInterface together with the promo id stored by bindPromoId, and flips between a
 * progress indicator and the delete button depending on showProgress.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.view.View;
import android.widget.ViewFlipper;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.base.BaseItemViewHolder;

class SetItemViewHolder extends BaseItemViewHolder<SetItemViewHolder.CartSetItemInterface> {

    /**
     * Child indexes of viewFlipperCartSetItem: 0 shows progress, 1 shows the delete button.
     */
    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_BUTTON = 1;

    private View buttonCartDeleteSetItem;
    private ViewFlipper viewFlipperCartSetItem;
    /**
     * Stays 0 until bindPromoId is called, and a value of 0 blocks the delete callback.
     */
    private long promoId;

    SetItemViewHolder(View itemView, CartSetItemInterface itemInterface) {
        super(itemView, itemInterface);
    }

    @Override
    protected void initOtherElements(View itemView) {
        buttonCartDeleteSetItem = itemView.findViewById(R.id.buttonCartDeleteSetItem);
        viewFlipperCartSetItem = itemView.findViewById(R.id.viewFlipperCartSetItem);
    }

    @Override
    protected void bindOtherElements(final Item item, CartSingletone cartSingletone, boolean showProgress) {
        buttonCartDeleteSetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // promoId is read when the tap happens, not at bind time, so a bindPromoId call
                // made after bindOtherElements still applies.
                if (promoId != 0) {
                    itemInteface.onDeleteSetItem((ZakaItem) item, promoId);
                }
            }
        });
        if (showProgress) {
            viewFlipperCartSetItem.setDisplayedChild(VIEW_PROGRESS);
        } else {
            viewFlipperCartSetItem.setDisplayedChild(VIEW_BUTTON);
        }
    }

    void bindPromoId(long promoId) {
        this.promoId = promoId;
    }

    @Override
    protected void onItemClickListener(Item item) {
        // Unlike delete, this forwards even when promoId is 0; here and in the delete listener the
        // Item is cast to ZakaItem.
        itemInteface.onOpenSetItemCardClick((ZakaItem) item, promoId);
    }

    interface CartSetItemInterface {

        void onDeleteSetItem(ZakaItem item, long promoId);

        void onOpenSetItemCardClick(ZakaItem item, long promoId);
    }
}
