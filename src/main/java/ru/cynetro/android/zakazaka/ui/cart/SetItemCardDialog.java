/*
 * Shows a cart card for an item that belongs to a promo set, identified by promoId. bindItem hands
 * the promo id to the holder before binding the item. Deletion asks for confirmation, marks the
 * card in progress and asks the network service to remove the item from that promo. A successful
 * response forwards its result to the application bus and closes the card, while an error clears
 * the progress state and rebinds.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.responses.RemovePromoItemResponse;

public class SetItemCardDialog extends ParentItemCardDialog<SetItemViewHolder> implements SetItemViewHolder.CartSetItemInterface {
  private static final String TAG = "SetItemCardDialog";

  /**
   * The promo the item belongs to, supplied through the builder in show.
   */
  protected long promoId;


  public static void show(FragmentManager fragmentManager, ZakaItem item, ZakaOrg org, long promoId) {
    SetItemCardDialog_.builder()
            .item(item)
            .org(org)
            .promoId(promoId)
            .build()
            .show(fragmentManager, TAG);
  }

  @Override
  protected SetItemViewHolder createViewHolder() {
    return new SetItemViewHolder(viewDishesCard, this);
  }

  @Override
  protected void bindItem() {
    // The promo id is set before bind, so the holder's binding can use the current value.
    itemViewHolder.bindPromoId(promoId);
    itemViewHolder.bind(item, isItemInProgress, cartSingletone);
  }

  @Override
  public void onDeleteSetItem(final ZakaItem item, final long promoId) {
    new MaterialDialog.Builder(getActivity())
            .content(R.string.cartDeleteDishFromCart)
            .negativeText(android.R.string.no)
            .positiveText(android.R.string.yes)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                isItemInProgress = true;
                bindItem();
                // Uses the promo id handed over by the holder's callback rather than the field.
                networkService.removePromoItemFromCart(promoId, item, eventBus);
              }
            })
            .show();
  }


  @Subscribe
  public void onEvent(RemovePromoItemResponse response) {
    isItemInProgress = false;

    // On error the card stays open with the progress state cleared, so the user can try again.
    if (onErrorHandler(response)) {
      bindItem();
      return;
    }

    MyApplication.BUS.post(response.getResult());
    getDialog().cancel();
  }

  @Override
  public void onOpenSetItemCardClick(ZakaItem item, long bundle) {
    getDialog().cancel();
  }
}
