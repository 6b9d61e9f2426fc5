/*
 * Subclass of PayOnWebsiteActivity that fills in its injected fields and bound views, and builds
 * the Intent that starts it. In onCreate, the extras and the network and cart singletons are
 * injected before the parent's onCreate runs. setContentView then fires the view notifier, whose
 * callback onViewChanged looks up the toolbar, root view and WebView, and only then calls
 * initActionBar and init. IntentBuilder_ writes the four extras under the same keys that
 * injectExtras_ reads, so callers and the activity agree on names and types.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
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

public final class PayOnWebsiteActivity_
  extends PayOnWebsiteActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Notifier that is made current during onCreate so that init_ registers this activity with it;
   * setContentView later fires it to bind views.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Per-instance bean store for BeanHolder; getBean returns null for a class that was never put.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
  /**
   * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
   * orderId travels as a long and the other three as strings.
   */
  public final static String ORDER_ID_EXTRA = "orderId";
  public final static String TITLE_EXTRA = "title";
  public final static String PAYMENT_LINK_EXTRA = "paymentLink";
  public final static String PAYMENT_COMPLETE_LINK_EXTRA = "paymentCompleteLink";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap lasts only through the parent's onCreate, and the previous notifier is
    // restored before the layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout triggers onViewChanged, so views are bound and init runs at the very end
    // of onCreate, after the parent's setup.
    setContentView(R.layout.activity_pay_on_website);
  }

  @Override
  public  <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  /**
   * Singletons are fetched with this activity as context, and extras are read before the parent's
   * onCreate, so the parent code already sees them.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    networkService = NetworkService_.getInstance_(this);
    cartSingletone = CartSingletone_.getInstance_(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload fires the notifier, so replacing the content binds the views
    // again and calls initActionBar and init again.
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

  public static PayOnWebsiteActivity_.IntentBuilder_ intent(Context context) {
    return new PayOnWebsiteActivity_.IntentBuilder_(context);
  }

  public static PayOnWebsiteActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new PayOnWebsiteActivity_.IntentBuilder_(fragment);
  }

  public static PayOnWebsiteActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new PayOnWebsiteActivity_.IntentBuilder_(fragment);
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
    // A lookup yields null when the layout lacks that id; initActionBar and init run only after
    // all three fields are assigned.
    toolbar = ((androidx.appcompat.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
    webViewPayment = ((WebView) hasViews.internalFindViewById(R.id.webViewPayment));
    initActionBar();
    init();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The up button is consumed here; any other item falls through to the parent.
    if (itemId == android.R.id.home) {
      onHomeClick();
      return true;
    }
    if (itemId == android.R.id.home) {
      onHomeClick();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void injectExtras_() {
    // Only keys present in the extras overwrite fields, so a missing key keeps the field's current
    // value, and with no extras at all nothing changes. Example: orderId(42) on the builder stores
    // long 42 under "orderId", which is read back here with getLong.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ == null) {
      return ;
    }
    if (extras_.containsKey(ORDER_ID_EXTRA)) {
      orderId = extras_.getLong(ORDER_ID_EXTRA);
    }
    if (extras_.containsKey(TITLE_EXTRA)) {
      title = extras_.getString(TITLE_EXTRA);
    }
    if (extras_.containsKey(PAYMENT_LINK_EXTRA)) {
      paymentLink = extras_.getString(PAYMENT_LINK_EXTRA);
    }
    if (extras_.containsKey(PAYMENT_COMPLETE_LINK_EXTRA)) {
      paymentCompleteLink = extras_.getString(PAYMENT_COMPLETE_LINK_EXTRA);
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Extras are read again whenever the intent is replaced, with the same keep-if-absent rule.
    injectExtras_();
  }

  /**
   * Fluent builder in which each setter returns the builder, so extras can be chained.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<PayOnWebsiteActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PayOnWebsiteActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity serves as the context, and the fragment is kept so that the result
      // is delivered to it.
      super(fragment.getActivity(), PayOnWebsiteActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), PayOnWebsiteActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The starter is chosen in this order: support fragment, then platform fragment, then an
      // Activity context. A plain Context cannot receive results, so it falls back to
      // startActivity and requestCode goes unused.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_ != null) {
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

    /**
     * Stored as a long, which matches getLong in injectExtras_.
     */
    public PayOnWebsiteActivity_.IntentBuilder_ orderId(long orderId) {
      return super.extra(ORDER_ID_EXTRA, orderId);
    }

    public PayOnWebsiteActivity_.IntentBuilder_ title(String title) {
      return super.extra(TITLE_EXTRA, title);
    }

    public PayOnWebsiteActivity_.IntentBuilder_ paymentLink(String paymentLink) {
      return super.extra(PAYMENT_LINK_EXTRA, paymentLink);
    }

    public PayOnWebsiteActivity_.IntentBuilder_ paymentCompleteLink(String paymentCompleteLink) {
      return super.extra(PAYMENT_COMPLETE_LINK_EXTRA, paymentCompleteLink);
    }

  }

}
