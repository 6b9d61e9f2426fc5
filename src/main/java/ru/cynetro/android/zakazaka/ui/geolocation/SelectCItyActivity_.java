/*
 * Concrete subclass of SelectCItyActivity that reads intent extras into its fields, binds the
 * toolbar and provides a typed intent builder. onCreate injects the extras before super.onCreate,
 * then sets the layout. Each setContentView overload notifies the listener, whose onViewChanged
 * looks up the toolbar and calls init. IntentBuilder_ stores extras under the three key constants,
 * the same literal names SearchAddressFragment reads from its own intent, and starts the activity
 * from whichever caller it was built with.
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

public final class SelectCItyActivity_ extends SelectCItyActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  public static final String EXTRA_ZAKA_CITY_LIST_EXTRA = "zakaCityList";
  public static final String EXTRA_REQ_KEY_EXTRA = "extraReqKey";
  public static final String EXTRA_CITY_EXTRA = "extraCity";
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Looks the view up in the activity window, so it returns null until a content view is set.
    return (T) this.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap covers only init_ and super.onCreate, which is enough because the listener
    // registered in init_ is kept by the notifier instance itself.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set last, so the listener's notifyViewChanged call finds the toolbar in the
    // view tree.
    setContentView(R.layout.activity_select_city);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
    // init needs the toolbar set first, since it installs it as the support action bar.
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up button added in init arrives as android.R.id.home.
      case android.R.id.home:
        onHomeClick();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void injectExtras_() {
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      // Each field is set only when its key is present, so a missing extra keeps the field's
      // earlier value, which is null or 0 for extraReqKey.
      if (extras_.containsKey(EXTRA_ZAKA_CITY_LIST_EXTRA)) {
        extraZakaCityList = extras_.getParcelableArrayList(EXTRA_ZAKA_CITY_LIST_EXTRA);
      }
      if (extras_.containsKey(EXTRA_REQ_KEY_EXTRA)) {
        extraReqKey = (extras_.getInt(EXTRA_REQ_KEY_EXTRA));
      }
      if (extras_.containsKey(EXTRA_CITY_EXTRA)) {
        extraCity = (extras_.getString(EXTRA_CITY_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Injects the extras again, so the fields follow a replaced intent.
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    /**
     * Each fragment constructor sets one of these two fields; both stay null for the context
     * constructor.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SelectCItyActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), SelectCItyActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), SelectCItyActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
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

    public IntentBuilder_ extraZakaCityList(ArrayList<ZakaCity> extraZakaCityList) {
      // Returns the builder for chaining, as the other extra setters do.
      return super.extra(EXTRA_ZAKA_CITY_LIST_EXTRA, extraZakaCityList);
    }

    public IntentBuilder_ extraReqKey(int extraReqKey) {
      return super.extra(EXTRA_REQ_KEY_EXTRA, extraReqKey);
    }

    public IntentBuilder_ extraCity(String extraCity) {
      return super.extra(EXTRA_CITY_EXTRA, extraCity);
    }
  }
}
