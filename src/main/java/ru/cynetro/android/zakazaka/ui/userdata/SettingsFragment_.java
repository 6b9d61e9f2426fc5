/*
 * Subclass of SettingsFragment that injects networkService, supplies the fragment_settings layout
 * when the parent returns no view, binds views once the view exists and forwards activity results.
 * onCreate registers this fragment with a notifier that onViewCreated fires. onViewChanged then
 * finds rootView and the button block, hooks up the retry button and calls init last.
 * FragmentBuilder_ creates instances that carry the builder's arguments.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

public final class SettingsFragment_
  extends SettingsFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Holds the inflated view between onCreateView and onDestroyView; lookups return null outside
   * that span.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public  <T extends View> T internalFindViewById(int id) {
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Fallback inflation uses attachToRoot false, since the fragment manager attaches the
      // returned view itself.
      contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // View references are cleared so a destroyed hierarchy isn't held; they are bound again on the
    // next onViewCreated.
    contentView_ = null;
    rootView = null;
    linearLayoutSettingsButtonBlock = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // getActivity() serves as the context; the fragment is already attached during onCreate.
    networkService = NetworkService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public<T >T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T >void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
    linearLayoutSettingsButtonBlock = ((androidx.appcompat.widget.LinearLayoutCompat) hasViews.internalFindViewById(R.id.linearLayoutSettingsButtonBlock));
    View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
    // The retry button is optional in the layout; when it is absent, no listener is set.
    if (view_buttonRetry!= null) {
      view_buttonRetry.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onButtonRetryClick();
        }

      }
      );
    }
    // init runs only after the fields above are bound, because it starts the profile request and
    // sets up the list.
    init();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Parent handling runs first, then each listed request code goes to one result handler; codes
    // not listed get no further handling.
    super.onActivityResult(requestCode,resultCode,data);
    switch (requestCode) {
      case 203:
        onResultCropper(resultCode, data);
        break;
      case 712:
        onResultLogin(resultCode);
        break;
      case 4222:
        onResultCamera(resultCode, data);
        break;
      case 3111:
        onResultMemory(resultCode, data);
        break;
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment> {


    @Override
    public SettingsFragment build() {
      SettingsFragment_ fragment_ = new SettingsFragment_();
      // Arguments gathered by the builder are attached before the fragment is returned.
      fragment_.setArguments(args);
      return fragment_;
    }
  }

}
