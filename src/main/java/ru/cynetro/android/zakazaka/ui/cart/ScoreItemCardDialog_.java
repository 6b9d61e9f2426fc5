/*
 * Concrete subclass that supplies ScoreItemCardDialog with its arguments, services and the score
 * item layout. onCreate swaps in a dedicated view-change notifier and registers the dialog with
 * it. It injects item and org from the arguments and obtains the cart and network service before
 * the parent creates its event bus, then restores the earlier notifier. After the view is created,
 * the notifier calls onViewChanged, which finds viewDishesCard and runs init to create and bind
 * the holder. The builder collects item and org in a bundle and attaches it to a fresh instance.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class ScoreItemCardDialog_ extends ScoreItemCardDialog implements BeanHolder, HasViews, OnViewChangedListener {
  public static final String ORG_ARG = "org";
  public static final String ITEM_ARG = "item";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration inside init_ attaches this dialog to the swapped-in notifier. The earlier
    // notifier comes back once onCreate is done.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Gives null whenever no content view is held, that is before onCreateView or after
    // onDestroyView.
    return contentView_ == null? null : contentView_.<T>findViewById(id);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // The score item layout is used only when the parent supplies no view. It is inflated without
    // attaching to the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_cart_score_item_card, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Both references are cleared together, and onViewChanged sets viewDishesCard again for any
    // new view.
    contentView_ = null;
    viewDishesCard = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // These lookups use getActivity(), so the fragment must already be attached when init_ runs.
    cartSingletone = CartSingletone_.getInstance_(getActivity());
    networkService = NetworkService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Notifying after super.onViewCreated means contentView_ is already set, so the view lookup
    // can succeed.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The card view must be found before init, because createViewHolder uses it.
    viewDishesCard = hasViews.internalFindViewById(R.id.viewDishesCard);
    init();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // Absent arguments or keys leave item and org as they were.
    if (args_ != null) {
      if (args_.containsKey(ITEM_ARG)) {
        item = ((ZakaItem) args_.getParcelable(ITEM_ARG));
      }
      if (args_.containsKey(ORG_ARG)) {
        org = ((ZakaOrg) args_.getParcelable(ORG_ARG));
      }
    }
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ScoreItemCardDialog> {

    @Override
    public ScoreItemCardDialog build() {
      // The subclass is instantiated so argument injection takes place. Callers see it as the base
      // dialog type.
      ScoreItemCardDialog_ fragment_ = new ScoreItemCardDialog_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ item(ZakaItem item) {
      args.putParcelable(ITEM_ARG, item);
      return this;
    }

    public FragmentBuilder_ org(ZakaOrg org) {
      args.putParcelable(ORG_ARG, org);
      return this;
    }
  }
}
