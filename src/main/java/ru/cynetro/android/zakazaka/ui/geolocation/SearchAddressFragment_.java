/*
 * Concrete subclass of SearchAddressFragment that binds its views, injects the network service and
 * routes menu and activity results into the superclass methods. During onCreate it registers
 * itself with a notifier that is made current only for that call. After onViewCreated the notifier
 * calls onViewChanged, which looks up the views, attaches the retry click and then runs init.
 * onDestroyView clears the view references so they are bound again with the next view.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

public final class SearchAddressFragment_ extends SearchAddressFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is restored after super.onCreate, so the registration in init_ goes
    // only to this fragment's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, which is why onViewChanged checks
    // the retry button for null.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_  = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Inflates the layout itself when the superclass supplies no view.
      contentView_  = inflater.inflate(R.layout.fragment_search_address, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    rootView = null;
    textViewSearchAddressFragment = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The service is set before super.onCreate, so it is available by the time init runs.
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

  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    rootView = hasViews.internalFindViewById(R.id.rootView);
    textViewSearchAddressFragment = (AppCompatTextView) hasViews.internalFindViewById(R.id.textViewSearchAddressFragment);
    View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
    if (view_buttonRetry != null) {
      view_buttonRetry.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          SearchAddressFragment_.this.onButtonRetryClick();
        }
      });
    }
    // init runs last, so the replies it triggers find rootView and the text view already bound.
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the city item is handled here; all other items go to the superclass.
    switch (item.getItemId()) {
      case R.id.action_city:
        goCityList();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only code 667 and REQ_SELECTE_CITY_FROM_SEARCH are dispatched; other codes only reach the
    // superclass.
    switch (requestCode) {
      case 667:
        onResultChange(resultCode, data);
        break;
      case SelectCItyActivity.REQ_SELECTE_CITY_FROM_SEARCH:
        onResultSelectCity(resultCode, data);
        break;
      default:
        break;
    }
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SearchAddressFragment> {


    @Override
    public SearchAddressFragment build() {
      SearchAddressFragment_ fragment_ = new SearchAddressFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
