/*
 * Base dialog shared by the cart item cards. onCreate sets a title-less style and creates a
 * private event bus with this fragment registered on it. Subclasses pass that bus to the network
 * service so responses come back to their handlers, and onDestroy unregisters the fragment from
 * it. Subclasses supply createViewHolder and bindItem, and init calls them in that order once
 * viewDishesCard has been set.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.utils.Utils;

public abstract class ParentItemCardDialog<H extends RecyclerView.ViewHolder> extends DialogFragment {
  protected CartSingletone cartSingletone;

  protected ZakaItem item;
  protected ZakaOrg org;

  /**
   * True while a cart request is pending. Subclasses pass it to their view holders when binding.
   */
  protected boolean isItemInProgress;

  protected EventBus eventBus;
  protected NetworkService networkService;

  protected View viewDishesCard;
  protected H itemViewHolder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.customCartCardDialog);

    // Each dialog has its own bus, so only responses posted to this bus reach its handlers.
    eventBus = new EventBus();
    eventBus.register(this);
  }

  protected void init() {
    itemViewHolder = createViewHolder();
    bindItem();
  }

  protected abstract H createViewHolder();

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Passes the dismissal on to the host activity when the activity listens for dismissals.
    FragmentActivity activity = getActivity();
    if (activity instanceof DialogInterface.OnDismissListener) {
      ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    eventBus.unregister(this);
  }

  protected boolean onErrorHandler(BaseResponse response) {
    // With no activity the response counts as no error, so the caller goes on with its success
    // path.
    if (getActivity() == null) return false;

    // Any nonzero status counts as an error and returns true. The description is shown as a toast
    // unless it is empty or is the text "null".
    if (response.getStatus() != 0) {
      if (!TextUtils.isEmpty(response.getDescription()) && !response.getDescription().equals("null")) {
        Utils.showToast(getActivity(), response.getDescription());
      }
      return true;
    }
    return false;
  }

  protected abstract void bindItem();
}
