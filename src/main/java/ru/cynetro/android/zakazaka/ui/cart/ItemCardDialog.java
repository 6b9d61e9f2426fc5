/*
 * Shows a cart card for one dish and lets the user change how many of it are in the cart. Each
 * count change sets the progress flag, rebinds the shared view holder so it shows that state, and
 * sends a request through the network service on this dialog's private event bus. The matching
 * response handler clears the flag and shows any server error. On success it forwards the result
 * to the application-wide bus and rebinds. After a removal, the card cancels itself once the dish
 * no longer appears among the first organisation's items in the cart.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.io.rest.responses.AddItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveItemResponse;
import ru.cynetro.android.zakazaka.ui.constructor.ConstructorActivity;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.ItemViewHolder;

public class ItemCardDialog extends ParentItemCardDialog<ItemViewHolder> implements ItemViewHolder.ItemInteface {
  private static final String TAG = "ItemCardDialog";


  /**
   * Puts the dish and its organisation into the fragment arguments, and the subclass copies them
   * back into item and org during onCreate.
   */
  public static void show(FragmentManager fragmentManager, ZakaItem item, ZakaOrg org) {
    ItemCardDialog_.builder()
            .item(item)
            .org(org)
            .build()
            .show(fragmentManager, TAG);
  }

  @Override
  protected ItemViewHolder createViewHolder() {
    return new ItemViewHolder(viewDishesCard, this);
  }

  @Override
  public void incItemCount(final Item item) {
    // type 0 is a plain dish added directly; other types open the constructor
    if (item.getType() == 0) {
      isItemInProgress = true;
    }
    bindItem();

    if (item.getType() == 0) {
      networkService.addItemToCart(item, eventBus);
    } else {
      ConstructorActivity.show(getActivity(), item.getId(), item.getName(), item.getCost());
    }
  }

  @Override
  protected void bindItem() {
    itemViewHolder.bind(item, isItemInProgress, cartSingletone);
  }

  @Subscribe
  public void onEvent(AddItemResponse response) {
    isItemInProgress = false;

    // The flag is already cleared here, so rebinding brings the buttons back without posting
    // anything on the application bus.
    if (onErrorHandler(response)) {
      bindItem();
      return;
    }

    MyApplication.BUS.post(response.getResult());
    bindItem();
  }

  @Override
  public void decItemCount(final Item item, int countItemInCart) {
    // Removing the last unit asks for confirmation first. With a higher count the removal request
    // goes out at once.
    if (countItemInCart == 1) {
      new MaterialDialog.Builder(getActivity())
              .content(R.string.cartDeleteDishFromCart)
              .negativeText(android.R.string.no)
              .positiveText(android.R.string.yes)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                  isItemInProgress = true;
                  bindItem();
                  networkService.removeItemFromCart(item, eventBus);
                }
              })
              .show();
    } else {
      isItemInProgress = true;
      bindItem();
      networkService.removeItemFromCart(item, eventBus);
    }
  }

  @Subscribe
  public void onEvent(RemoveItemResponse response) {
    Item removeItem = ((Item) response.getBundle());
    isItemInProgress = false;

    if (onErrorHandler(response)) {
      bindItem();
      return;
    }

    MyApplication.BUS.post(response.getResult());
    bindItem();

    // Only the first organisation in the cart is checked. For example, if it still lists dish ids
    // 5 and 9 and the removed dish was 7, no match is found and the card closes. An empty
    // organisation list also closes it.
    if (cartSingletone.getCart().getOrgs().size() > 0) {
      boolean isItemInCart = false;
      for (ZakaOrderItem zakaOrderItem : ((ZakaOrgs) cartSingletone.getCart().getOrgs().get(0)).getItems()) {
        if (removeItem.getId() == zakaOrderItem.getItem().getId()) {
          isItemInCart = true;
          break;
        }
      }
      if (!isItemInCart) {
        getDialog().cancel();
      }
    } else {
      getDialog().cancel();
    }
  }

  @Override
  public void onShowAlertDielogAnotherOrgs(Item item) {
    incItemCount(item);
  }

  @Override
  public void onOpenDishesCarouselClick(ZakaItem item) {
    getDialog().cancel();
  }
}
