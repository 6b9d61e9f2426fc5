/*
 * Subclass that wires the change-address fragment. It injects the network service in onCreate and
 * inflates the layout in onCreateView. After the view is created, a notifier triggers
 * onViewChanged, which binds the edit fields, attaches the two click handlers and calls init.
 * Activity results with request code 668 go to onResultChange. onDestroyView drops every view
 * reference until the next view is created.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

/**
 * пользователь меняет указанный адрес
 */
public final class ChangeAddressFragment_ extends ChangeAddressFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Set in onCreateView and cleared in onDestroyView. Outside that window internalFindViewById
   * returns null.
   */
  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in so that init_ registers this fragment as listener. networkService
    // is set before super.onCreate, then the previous notifier is restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view supplied by the superclass is kept. The layout is inflated only when it returns null.
    // attachToRoot is false because the fragment manager adds the view to the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_change_address, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // Clears the view fields so a fragment kept without its view holds no stale hierarchy.
    // onViewChanged re-binds them when a new view is created.
    super.onDestroyView();
    contentView_ = null;
    this.rootView = null;
    this.editTextChangeAddressStreet = null;
    this.editTextChangeAddressHouse = null;
    this.editTextChangeAddressHousing = null;
    this.editTextChangeAddressStructure = null;
    this.editTextChangeAddressHouseroom = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // getActivity() is used here, so the fragment must already be attached when onCreate runs.
    networkService = NetworkService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The notification comes after super.onViewCreated, so onViewChanged sees the finished
    // contentView_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ChangeAddressFragment_.FragmentBuilder_ builder() {
    return new ChangeAddressFragment_.FragmentBuilder_();
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id missing from the layout leaves its field null.
    rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
    editTextChangeAddressStreet = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextChangeAddressStreet));
    editTextChangeAddressHouse = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextChangeAddressHouse));
    editTextChangeAddressHousing = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextChangeAddressHousing));
    editTextChangeAddressStructure = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextChangeAddressStructure));
    editTextChangeAddressHouseroom = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextChangeAddressHouseroom));
    View view_imageButtonChangeAddressFindAddress = hasViews.internalFindViewById(R.id.imageButtonChangeAddressFindAddress);
    View view_buttonChangeAddressYesGo = hasViews.internalFindViewById(R.id.buttonChangeAddressYesGo);
    // Listeners are attached only to buttons present in the layout. A missing button is silently
    // skipped.
    if (view_imageButtonChangeAddressFindAddress!= null) {
      view_imageButtonChangeAddressFindAddress.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          ChangeAddressFragment_.this.goChangeAddress();
        }

      }
      );
    }
    if (view_buttonChangeAddressYesGo!= null) {
      view_buttonChangeAddressYesGo.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          ChangeAddressFragment_.this.buttonChangeAddressYesGo();
        }

      }
      );
    }
    // Runs last so the edit fields are bound before init writes into them. It runs again on every
    // view recreation.
    init();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 668 is routed to onResultChange. Other codes get only the superclass
    // handling.
    switch (requestCode) {
      case  668 :
      onResultChange(resultCode, data);
      break;
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<ChangeAddressFragment_.FragmentBuilder_, ChangeAddressFragment> {


    @Override
    public ChangeAddressFragment build() {
      // The builder's argument bundle is set on a fresh ChangeAddressFragment_, which is returned
      // as the base type.
      ChangeAddressFragment_ fragment_ = new ChangeAddressFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
