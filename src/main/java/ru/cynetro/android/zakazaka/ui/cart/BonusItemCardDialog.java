/*
 * Shows a card dialog for one bonus item. show passes the item and org as arguments to the
 * BonusItemCardDialog_ subclass, which reads them back and injects the cart and network
 * singletons. This class supplies the view holder and binding, and a tap on the card only cancels
 * the dialog.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

public class BonusItemCardDialog extends ParentItemCardDialog<BonusItemViewHolder> implements BonusItemViewHolder.CartBonusItemInterface {
    private static final String TAG = "BonusItemCardDialog";

    public static void show(FragmentManager fm, ZakaItem item, ZakaOrg org) {
        BonusItemCardDialog_.builder()
                .item(item)
                .org(org)
                .build().show(fm, TAG);
    }

    @Override
    protected BonusItemViewHolder createViewHolder() {
        // The holder wraps viewDishesCard, which the subclass finds only after the view exists, so
        // this must not be called earlier.
        return new BonusItemViewHolder(viewDishesCard, this);
    }

    @Override
    protected void bindItem() {
        itemViewHolder.bind(item, isItemInProgress, cartSingletone);
    }

    @Override
    public void onOpenBonusItemCardClick(ZakaItem item) {
        getDialog().cancel();
    }

    //заглушка
    @Subscribe
    public void onEvent(String item) {
    }
}
