/*
 * Subclass of BonusCarouselActivity that fills in its dependencies and intent extras, binds its
 * views and menu, and offers a fluent builder for launching it. onCreate runs init_ first, which
 * takes the network service and cart singletons and copies extras into the parent's fields. It
 * then calls the parent onCreate and finally sets the layout. Setting the layout fires
 * onViewChanged, which looks up the toolbar, pager, flipper and retry button and only then calls
 * initActionBar and init, so both run with extras and views in place. IntentBuilder_ writes extras
 * under the same keys that injectExtras_ reads back.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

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

import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class BonusCarouselActivity_
  extends BonusCarouselActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * These keys are shared by IntentBuilder_, which writes them, and injectExtras_, which reads
   * them. If one side is renamed alone, the matching field silently keeps its old value.
   */
  public final static String CATEGORY_ID_EXTRA = "category_id";
  public final static String ITEMS_EXTRA = "items";
  public final static String ITEM_ID_EXTRA = "item_id";
  public final static String GO_FROM_CART_EXTRA = "go_from_cart";
  public final static String TITLE_SUB_CATEGORY_EXTRA = "titleSubCategory";
  public final static String ORG_ID_EXTRA = "orgId";
  public final static String TOTAL_COUNT_EXTRA = "totalCount";
  public final static String TITLE_CATEGORY_EXTRA = "titleCategory";
  /**
   * This notifier gets this activity registered as a listener during init_, and it calls
   * onViewChanged whenever any setContentView overload runs.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Backing store for getBean and putBean. Nothing in this class puts anything in it, so getBean
   * returns null until some caller uses putBean.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this activity's notifier so that the registration inside init_ lands on it. The
    // previous notifier is restored right after super.onCreate so that setups stay separate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set last, after super.onCreate, so onViewChanged and therefore init run only
    // once extras and singletons are assigned.
    setContentView(ru.cynetro.android.zakazaka.R.layout.activity_dishes_carousel);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lets onViewChanged resolve ids through this activity's own view hierarchy.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The singletons are assigned before super.onCreate, so the parent's onCreate can already use
    // them.
    networkService = NetworkService_.getInstance_(this);
    cartSingletone = CartSingletone_.getInstance_(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every layout change rebinds views and re-runs initActionBar and init. Calling setContentView
    // twice therefore initialises the screen twice.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Launch entry points. The Fragment overloads make startForResult go through that fragment.
   */
  public static BonusCarouselActivity_ .IntentBuilder_ intent(Context context) {
    return new BonusCarouselActivity_ .IntentBuilder_(context);
  }

  public static BonusCarouselActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
    return new BonusCarouselActivity_ .IntentBuilder_(fragment);
  }

  public static BonusCarouselActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new BonusCarouselActivity_ .IntentBuilder_(fragment);
  }

  @Override
  @SuppressWarnings("unchecked")
  public<T > T getBean(Class<T> beanClass) {
    // Unchecked cast: returns the value stored under the class key as that type, or null when
    // there is none.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public<T > void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup yields null if the layout lacks that id, and only the retry button is null-checked
    // before it is used.
    toolbar = hasViews.internalFindViewById(ru.cynetro.android.zakazaka.R.id.toolbar);
    viewPager = hasViews.internalFindViewById(ru.cynetro.android.zakazaka.R.id.viewPager);
    viewFlipper = hasViews.internalFindViewById(ru.cynetro.android.zakazaka.R.id.viewFlipperDishesCarousel);
    View view_buttonRetry = hasViews.internalFindViewById(ru.cynetro.android.zakazaka.R.id.buttonRetry);
    if (view_buttonRetry!= null) {
      // Clicks on the retry button are forwarded to onButtonRetryClick on this activity.
      view_buttonRetry.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BonusCarouselActivity_.this.onButtonRetryClick();
        }

      }
      );
    }
    // Action bar setup runs before init, so init sees a configured toolbar.
    initActionBar();
    init();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater_menuInflater = getMenuInflater();
    // Inflates the cart menu and keeps its action_cart item in the parent's menuItemCart field.
    inflater_menuInflater.inflate(ru.cynetro.android.zakazaka.R.menu.cart, menu);
    menuItemCart = menu.findItem(ru.cynetro.android.zakazaka.R.id.action_cart);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home button is consumed here and handed to onHomeClick; every other item falls through
      // to the parent.
      case android.R.id.home:
        BonusCarouselActivity_.this.onHomeClick();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void injectExtras_() {
    // With no extras bundle, or with a key absent, the matching field keeps whatever value it
    // already had.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(ORG_ID_EXTRA)) {
        orgId = ((long) extras_.getLong(ORG_ID_EXTRA));
      }
      if (extras_.containsKey(CATEGORY_ID_EXTRA)) {
        categoryId = ((long) extras_.getLong(CATEGORY_ID_EXTRA));
      }
      if (extras_.containsKey(TITLE_CATEGORY_EXTRA)) {
        titleCategory = ((String) extras_.getString(TITLE_CATEGORY_EXTRA));
      }
      if (extras_.containsKey(TITLE_SUB_CATEGORY_EXTRA)) {
        titleSubCategory = ((String) extras_.getString(TITLE_SUB_CATEGORY_EXTRA));
      }
      if (extras_.containsKey(ITEM_ID_EXTRA)) {
        itemId = ((long) extras_.getLong(ITEM_ID_EXTRA));
      }
      if (extras_.containsKey(ITEMS_EXTRA)) {
        // Unchecked cast of the parcelable list; the element type is not checked at runtime.
        items = extras_.getParcelableArrayList(ITEMS_EXTRA);
      }
      if (extras_.containsKey(TOTAL_COUNT_EXTRA)) {
        totalCount = ((int) extras_.getInt(TOTAL_COUNT_EXTRA));
      }
      if (extras_.containsKey(GO_FROM_CART_EXTRA)) {
        goFromCart = ((boolean) extras_.getBoolean(GO_FROM_CART_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads extras so that a replacement intent updates the fields. This call does not re-run
    // init.
    injectExtras_();
  }

  public static class IntentBuilder_
    extends ActivityIntentBuilder<BonusCarouselActivity_ .IntentBuilder_>
  {

    /**
     * At most one of these is set, depending on which constructor was used.
     */
    private android.app.Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, BonusCarouselActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      // The fragment's activity becomes the builder's context, so the fragment should be attached.
      super(fragment.getActivity(), BonusCarouselActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), BonusCarouselActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Dispatch order is support fragment, then platform fragment, then Activity context; the
      // support path does not pass lastOptions. A non-Activity context cannot receive results, so
      // it falls back to startActivity and requestCode is dropped.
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

    /**
     * Each setter stores one extra under the key injectExtras_ reads and returns the builder for
     * chaining.
     */
    public BonusCarouselActivity_ .IntentBuilder_ orgId(long orgId) {
      return super.extra(ORG_ID_EXTRA, orgId);
    }

    public BonusCarouselActivity_ .IntentBuilder_ categoryId(long categoryId) {
      return super.extra(CATEGORY_ID_EXTRA, categoryId);
    }

    public BonusCarouselActivity_ .IntentBuilder_ titleCategory(String titleCategory) {
      return super.extra(TITLE_CATEGORY_EXTRA, titleCategory);
    }

    public BonusCarouselActivity_ .IntentBuilder_ titleSubCategory(String titleSubCategory) {
      return super.extra(TITLE_SUB_CATEGORY_EXTRA, titleSubCategory);
    }

    public BonusCarouselActivity_ .IntentBuilder_ itemId(long itemId) {
      return super.extra(ITEM_ID_EXTRA, itemId);
    }

    public BonusCarouselActivity_ .IntentBuilder_ items(ArrayList<ZakaItem> items) {
      return super.extra(ITEMS_EXTRA, items);
    }

    public BonusCarouselActivity_ .IntentBuilder_ totalCount(int totalCount) {
      return super.extra(TOTAL_COUNT_EXTRA, totalCount);
    }

    public BonusCarouselActivity_ .IntentBuilder_ goFromCart(boolean goFromCart) {
      return super.extra(GO_FROM_CART_EXTRA, goFromCart);
    }

  }

}
