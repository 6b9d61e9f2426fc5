/*
 * Adds an add-to-cart button, a progress view and a count flipper to the base dish holder, plus a
 * check for other restaurants already in the cart. init extends the base view lookup with these
 * views.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.base;

import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.model.CartSingletone;

public abstract class ParentItemViewHolder<I> extends BaseItemViewHolder<I> {

    /**
     * Child indexes of the count flipper, one for progress and one for the order controls.
     */
    protected static final int VIEW_PROGRESS = 0;
    protected static final int VIEW_ORDER = 1;

    public View viewItemProgress;
    protected ViewFlipper viewSwitcherItemCount;
    public AppCompatButton buttonItemAddToCart;

    public ParentItemViewHolder(View view, I item) {
        super(view, item);
        init(view, item);
    }

    @Override
    protected void init(View view, I item) {
        super.init(view, item);

        viewSwitcherItemCount = (ViewFlipper) view.findViewById(R.id.viewFlipperItemCount);

        buttonItemAddToCart = (AppCompatButton) view.findViewById(R.id.buttonItemAddToCart);
        viewItemProgress = view.findViewById(R.id.viewItemProgress);


        // A click listener makes the progress view clickable, so taps on it are consumed and do
        // not reach the row.
        viewItemProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // this is empty listener
            }
        });
    }

    /**
     * Returns true as soon as any organisation in the cart has a different id, and false for a
     * cart with no organisations. Example: with cart orgs 5 and 7 and current org 5, it returns
     * true at 7.
     */
    protected boolean isThereOtherOrgs(CartSingletone cartSingletone, long currentOrgId) {
        for (ZakaOrgs zakaOrgs : cartSingletone.getCart().getOrgs()) {
            if (zakaOrgs.getOrg().getId() != currentOrgId) {
                return true;
            }
        }

        return false;
    }
}
