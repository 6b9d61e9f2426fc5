/*
 * Subclass that wires BadgesActivity together at runtime. onCreate fills the service fields in
 * init_ and then sets the layout, and setting the layout notifies onViewChanged. onViewChanged
 * looks up the views, attaches the retry click and calls initActionBar and then init, which sends
 * the profile request, so the service must be set before the layout. It also offers intent
 * builders for starting the screen and maps the toolbar home item to onHomeClick.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class BadgesActivity_
  extends BadgesActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Collects the listeners registered during init_, which is only this activity, and notifies them
   * whenever the content view is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Bean store keyed by class, and getBean returns null for any class that was never put.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this activity's notifier as the current one so that the registration in init_ lands
    // in it, and the previous notifier is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs last, after the fields are injected, and through onViewChanged it ends in init and the
    // network request.
    setContentView(R.layout.activity_badges);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // Serves the lookups in onViewChanged.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    networkService = NetworkService_.getInstance_(this);
    cartSingletone = CartSingletone_.getInstance_(this);
    networkService = NetworkService_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies listeners, so every later call repeats the view
    // lookups and runs init again, which sends another request.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(android.view.View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Each factory wraps a context or a fragment in an IntentBuilder_ aimed at this subclass.
   */
  public static BadgesActivity_.IntentBuilder_ intent(Context context) {
    return new BadgesActivity_.IntentBuilder_(context);
  }

  public static BadgesActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new BadgesActivity_.IntentBuilder_(fragment);
  }

  public static BadgesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new BadgesActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  @SuppressWarnings("unchecked")
  public<T extends Object> T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  @Override
  public<T extends Object> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    viewFlipper = hasViews.internalFindViewById(R.id.viewFlipper);
    rootView = hasViews.internalFindViewById(R.id.rootView);
    recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
    textViewEmptyMainMessageWithIcon = hasViews.internalFindViewById(R.id.textViewEmptyMainMessageWithIcon);
    textViewEmptyDescription = hasViews.internalFindViewById(R.id.textViewEmptyDescription);
    imageViewEmptyIcon = hasViews.internalFindViewById(R.id.imageViewEmptyIcon);
    View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
    // If the layout has no retry button, no listener is attached.
    if (view_buttonRetry!= null) {
      view_buttonRetry.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BadgesActivity_.this.onRetryClick();
        }

      }
      );
    }
    // Sets up the action bar first, then init, which relies on the fields filled just above.
    initActionBar();
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId_ = item.getItemId();
    // The home item goes to onHomeClick and consumes the event, and every other item falls through
    // to the superclass.
    if (itemId_ == android.R.id.home) {
      onHomeClick();
      return true;
    }
    if (itemId_ == android.R.id.home) {
      onHomeClick();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Remembers the fragment it was created from so that a started activity reports its result to
   * that fragment.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<BadgesActivity_.IntentBuilder_>
  {

    private androidx.fragment.app.Fragment fragmentSupport_;
    private android.app.Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, BadgesActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), BadgesActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), BadgesActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A support fragment is tried first, then a platform fragment with options, then an Activity
      // context. A context that is not an Activity falls back to a plain startActivity, where
      // requestCode is ignored and no result returns.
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

  }

}
