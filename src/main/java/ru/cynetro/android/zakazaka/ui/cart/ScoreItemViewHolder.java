/*
 * Binds a points-priced cart item to its card view. It shows the price as a pluralised points
 * label, wires a delete button that reports to the owning dialog, and uses a flipper to show
 * either a progress view or that button. Item clicks go to the dialog through
 * CartScoreItemInterface, which the creator of the holder implements.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatTextView;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.base.BaseItemViewHolder;

class ScoreItemViewHolder extends BaseItemViewHolder<ScoreItemViewHolder.CartScoreItemInterface> {
  /**
   * Child indices in the flipper: the layout must place the progress view first and the button
   * second.
   */
  private static final int VIEW_PROGRESS = 0;
  private static final int VIEW_BUTTON = 1;

  private AppCompatTextView textViewItemPrice;
  private View buttonCartDeleteScoreItem;

  private ViewFlipper viewFlipperCartScoreItem;


  ScoreItemViewHolder(View itemView, CartScoreItemInterface itemInterface) {
    super(itemView, itemInterface);
  }

  @Override
  protected void initOtherElements(View view) {
    textViewItemPrice = (AppCompatTextView) view.findViewById(R.id.textViewItemPrice);
    buttonCartDeleteScoreItem = view.findViewById(R.id.buttonCartDeleteScoreItem);

    viewFlipperCartScoreItem = (ViewFlipper) view.findViewById(R.id.viewFlipperCartScoreItem);
  }

  @Override
  protected void bindOtherElements(final Item item, CartSingletone cartSingletone, boolean isItemInProgress) {
    // The bonus cost both chooses the plural form and fills in the number, so values such as 1 and
    // 5 can get different word forms.
    textViewItemPrice.setText(textViewItemPrice.getResources().getQuantityString(R.plurals.ballsCounterFirstCaps, item.getBonusCost(), item.getBonusCost()));

    // The listener is replaced on every bind, so it always refers to the item bound last.
    buttonCartDeleteScoreItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Expects the bound item to be a ZakaItem; any other Item type would cause a
        // ClassCastException here.
        itemInteface.onDeleteScoreItem((ZakaItem) item);
      }
    });

    if (isItemInProgress) {
      viewFlipperCartScoreItem.setDisplayedChild(VIEW_PROGRESS);
    } else {
      viewFlipperCartScoreItem.setDisplayedChild(VIEW_BUTTON);
    }
  }

  @Override
  protected void onItemClickListener(Item item) {
    itemInteface.onOpenScoreItemCardClick((ZakaItem) item);
  }

  interface CartScoreItemInterface {
    void onDeleteScoreItem(ZakaItem item);

    void onOpenScoreItemCardClick(ZakaItem item);
  }
}
