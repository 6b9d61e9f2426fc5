/*
 * Shows a cart card for an item paid with points and lets the user remove it. After the user
 * confirms, the card is marked in progress, rebound, and the removal request goes out on the
 * private bus. On success the response is posted to the application bus and the card closes. On
 * error only the progress state is cleared and the card rebound.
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
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveScoreItemResponse;

public class ScoreItemCardDialog extends ParentItemCardDialog<ScoreItemViewHolder> implements ScoreItemViewHolder.CartScoreItemInterface {
  private static final String TAG = "ScoreItemCardDialog";


  /**
   * The arguments are stored in a bundle and read back during the subclass's onCreate.
   */
  public static void show(FragmentManager fragmentManager, ZakaItem item, ZakaOrg org) {
    ScoreItemCardDialog_.builder()
            .item(item)
            .org(org)
            .build()
            .show(fragmentManager, TAG);
  }

  @Override
  protected ScoreItemViewHolder createViewHolder() {
    return new ScoreItemViewHolder(viewDishesCard, this);
  }

  @Override
  protected void bindItem() {
    itemViewHolder.bind(item, isItemInProgress, cartSingletone);
  }

  @Override
  public void onDeleteScoreItem(final ZakaItem item) {
    new MaterialDialog.Builder(getActivity())
            .content(R.string.cartDeleteDishFromCart)
            .negativeText(android.R.string.no)
            .positiveText(android.R.string.yes)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                // The flag is set before rebinding, so the holder switches to its progress view
                // while the request runs.
                isItemInProgress = true;
                bindItem();
                networkService.removeScoreItemFromCart(item, eventBus);
              }
            })
            .show();
  }

  @Subscribe
  public void onEvent(RemoveScoreItemResponse response) {
    isItemInProgress = false;

    if (onErrorHandler(response)) {
      bindItem();
      return;
    }

    // Unlike the other cards, this posts the response object itself rather than its result.
    MyApplication.BUS.post(response);
    getDialog().cancel();
  }

  @Override
  public void onOpenScoreItemCardClick(ZakaItem item) {
    getDialog().cancel();
  }
}
