/*
 * Row holder for a bonus item. Its button either removes the item, if it is already the
 * organisation's selected score item in the cart, or shows its bonus cost and tries to add it.
 * Clicks are not acted on here; they are forwarded to the BonusItemInteface given to the
 * constructor.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import android.view.View;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentItemViewHolder;

public class BonusItemViewHolder extends ParentItemViewHolder<BonusItemViewHolder.BonusItemInteface> {


   public BonusItemViewHolder(View itemView, BonusItemInteface itemInteface) {
        super(itemView, itemInteface);
    }

    @Override
    protected void bindOtherElements(final Item item, CartSingletone cart, boolean mHasItemInProgress) {
        // The cart entry for this item's organisation is looked up once per bind. The listeners
        // below capture this snapshot, so cart changes made later are seen only at the next bind.
        final ZakaOrgs zakaOrgs = isThereCurrentOrgInCart(cart, item.getOrgID());
        if (mHasItemInProgress) {
            // While an operation is in progress the switcher shows child 0; both other branches
            // show child 1.
            viewSwitcherItemCount.setDisplayedChild(0);

        } else {
            // The item counts as selected only when the cart entry's score has the same id as this
            // item.
            if (zakaOrgs != null && zakaOrgs.getScore() != null && zakaOrgs.getScore().getId() == item.getId()) {
                viewSwitcherItemCount.setDisplayedChild(1);
                buttonItemAddToCart.setText(buttonItemAddToCart.getContext().getString(R.string.restrauntBonusItemInCart));
                buttonItemAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemInteface.removeBonusItem(item);
                    }
                });
            } else {
                viewSwitcherItemCount.setDisplayedChild(1);
                buttonItemAddToCart.setText(buttonItemAddToCart.getResources().
                        getQuantityString(R.plurals.ballsCounterFirstCaps, item.getBonusCost(), item.getBonusCost()));
                buttonItemAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding is refused in this order: this org already has a score item in
                        // the cart, then another org has items in the cart. Only when neither
                        // holds is the item added.
                        if (zakaOrgs != null && zakaOrgs.getScore() != null) {
                            itemInteface.onShowAlertDielogAnotherScoreItem(item);
                        } else if (isThereOtherOrgs(cart, item.getOrgID())) {
                            itemInteface.onShowAlertDielogAnotherOrgs(item);
                        } else {
                            itemInteface.addBonusItem(item);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onItemClickListener(Item item) {
        // Tapping the row opens the carousel for this item's id.
        itemInteface.onOpenBonusDishesCarouselClick(item.getId());
    }

    @Override
    protected void initOtherElements(View itemView) {

    }

    /**
     * Linear scan of the cart's orgs. It returns the first entry whose org id matches, or null
     * when none does, including when the cart is empty.
     */
    private ZakaOrgs isThereCurrentOrgInCart(CartSingletone cartSingletone, long orgId) {
        for(ZakaOrgs zaka: cartSingletone.getCart().getOrgs()) {
            if (zaka.getOrg().getId() == orgId) {
                return zaka;
            }
        }
        return null;
    }

    /**
     * Row callbacks; BonusListAdapter implements them.
     */
    public interface BonusItemInteface {
        void addBonusItem(Item item);

        void removeBonusItem(Item item);
        void onShowAlertDielogAnotherOrgs(Item item);
        void onShowAlertDielogAnotherScoreItem(Item item);

        void onOpenBonusDishesCarouselClick(long itemId);
    }
}
