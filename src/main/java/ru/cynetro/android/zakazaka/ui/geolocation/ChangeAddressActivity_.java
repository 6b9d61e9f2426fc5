/*
 * Subclass that wires the change-address screen at runtime. onCreate injects the intent extras,
 * and setting the layout then fires the view-changed notifier. That call binds toolbar and runs
 * init. The nested builder puts the extras into an Intent under the same keys injectExtras_ reads.
 * It starts the activity for a result from a support fragment, a platform fragment or an Activity.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;

public final class ChangeAddressActivity_ extends ChangeAddressActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * The key strings must equal the literals used by the builder's extra methods and by
   * ChangeAddressFragment.init, which reads "address" and "zakaCityList" from the same intent.
   */
  public final static String EXTRA_ZAKA_CITY_LIST_EXTRA = "zakaCityList";

  public final static String EXTRA_ADDRESS_EXTRA = "address";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Per-class bean store. getBean returns null for a class never put, and a second putBean for the
   * same class replaces the first.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The order matters. This activity's notifier is swapped in so that init_ registers the
    // listener on it. Extras are injected before super.onCreate, so the fields are set early. The
    // previous notifier is restored before setContentView, and setContentView then triggers
    // onViewChanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_change_address);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a wrong view type fails with ClassCastException where the result is
    // assigned, not here.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies. Replacing the content always re-binds toolbar and
    // runs init again.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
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
    // findViewById returns null if the layout has no R.id.toolbar. init would then pass null to
    // setSupportActionBar.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item only appears because init enabled the up button. Returning true consumes the
    // click so the superclass does not handle it too.
    switch (item.getItemId()) {
      case android.R.id.home:
      onHomeClick();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * A missing key leaves its field as it was. A null extras bundle skips both reads.
   */
  private void injectExtras_() {
    Intent intent_ = getIntent();
    Bundle extras_ = intent_.getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(EXTRA_ZAKA_CITY_LIST_EXTRA)) {
        extraZakaCityList = extras_.getParcelableArrayList(EXTRA_ZAKA_CITY_LIST_EXTRA);
      }
      if (extras_.containsKey(EXTRA_ADDRESS_EXTRA)) {
        extraAddress = ((Address) extras_.getParcelable(EXTRA_ADDRESS_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-injects extras so the fields follow the most recently set intent, not only the launch
    // intent.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;

    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ChangeAddressActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, since getActivity() supplies the context for the Intent.
      super(fragment.getActivity(), ChangeAddressActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ChangeAddressActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Dispatch order is support fragment, then platform fragment with lastOptions, then Activity
      // via ActivityCompat. Any other context falls back to plain startActivity, which delivers no
      // result for requestCode.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public IntentBuilder_ extraZakaCityList(ArrayList<ZakaCity> zakaCityList) {
      // Literal keys duplicate EXTRA_ZAKA_CITY_LIST_EXTRA and EXTRA_ADDRESS_EXTRA. Changing one
      // without the other breaks injection.
      return super.extra("zakaCityList", zakaCityList);
    }

    public IntentBuilder_ extraAddress(Address address) {
      return super.extra("address", address);
    }

  }

}
