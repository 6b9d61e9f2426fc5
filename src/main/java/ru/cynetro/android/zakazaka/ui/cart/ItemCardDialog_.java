/*
 * Concrete subclass that connects ItemCardDialog to its arguments, services and layout. In
 * onCreate it installs its own view-change notifier and registers itself with it. It then reads
 * item and org from the arguments and fetches the cart and network service instances, all before
 * the parent's onCreate creates the event bus. Once the view exists, onViewCreated triggers
 * onViewChanged, which looks up the card view and calls init to build and bind the holder. The
 * nested builder stores the arguments in a bundle and returns a new instance that carries them.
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

public final class ItemCardDialog_ extends ItemCardDialog implements BeanHolder, HasViews, OnViewChangedListener {
  public static final String ORG_ARG = "org";
  public static final String ITEM_ARG = "item";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap brackets init_ and super.onCreate, so the listener registration inside
    // init_ goes to this dialog's own notifier. The previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView runs or after onDestroyView, since no content view is held
    // then.
    return contentView_ == null? null : contentView_.<T>findViewById(id);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // If the parent returns no view, the item card layout is inflated without attaching it to the
    // container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_cart_item_card, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping both references lets the destroyed view hierarchy go. viewDishesCard is found again
    // by onViewChanged when a new view is created.
    contentView_ = null;
    viewDishesCard = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // Both services are looked up with getActivity(), so init_ needs the fragment to be attached
    // to an activity.
    cartSingletone = CartSingletone_.getInstance_(getActivity());
    networkService = NetworkService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated. onViewChanged relies on contentView_ having been set in
    // onCreateView, otherwise the lookup yields null.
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
    // init builds the holder from viewDishesCard, so this lookup has to come first.
    viewDishesCard = hasViews.internalFindViewById(R.id.viewDishesCard);
    init();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // If the arguments or a key are missing, the matching field is left unchanged.
    if (args_ != null) {
      if (args_.containsKey(ITEM_ARG)) {
        item = ((ZakaItem) args_.getParcelable(ITEM_ARG));
      }
      if (args_.containsKey(ORG_ARG)) {
        org = ((ZakaOrg) args_.getParcelable(ORG_ARG));
      }
    }
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ItemCardDialog> {

    @Override
    public ItemCardDialog build() {
      // Creates the subclass so its argument injection runs, even though the declared return type
      // is the base dialog.
      ItemCardDialog_ fragment_ = new ItemCardDialog_();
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
