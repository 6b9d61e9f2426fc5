/*
 * Runs DishesCarouselActivity with its fields filled from the intent and the layout. onCreate
 * registers the activity on its own OnViewChangedNotifier, gets the NetworkService_ and
 * CartSingletone_ instances, and reads the extras before super.onCreate. The layout is set only
 * afterwards, and each setContentView variant then fires the notifier. onViewChanged finds the
 * toolbar, pager, flipper and retry button, then calls initActionBar and init. IntentBuilder_
 * writes extras under the same keys injectExtras_ reads, and it can start the screen from a
 * context, a framework fragment or an AndroidX fragment.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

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
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class DishesCarouselActivity_
    extends ru.cynetro.android.zakazaka.ui.restaurants.itemslist.DishesCarouselActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These extra keys are shared by IntentBuilder_ and injectExtras_. A key changed on one side
     * only leaves that field at its default.
     */
    public final static String ORG_ID_EXTRA = "orgId";
    public final static String CATEGORY_ID_EXTRA = "category_id";
    public final static String TITLE_CATEGORY_EXTRA = "titleCategory";
    public final static String TITLE_SUB_CATEGORY_EXTRA = "titleSubCategory";
    public final static String ITEM_ID_EXTRA = "item_id";
    public final static String ITEMS_EXTRA = "items";
    public final static String TOTAL_COUNT_EXTRA = "totalCount";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current only while init_ registers the listener, so the
        // registration lands on it and not on another screen's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so view fields are still null during the
        // parent's onCreate. The overridden setContentView then triggers onViewChanged.
        setContentView(R.layout.activity_dishes_carousel);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        // Extras are read before super.onCreate, so orgId, categoryId, items and the rest are
        // ready for the parent.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant fires the notifier, so calling any of them again repeats
        // the view lookup and init().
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

    /**
     * From a plain context, results can return only if that context is an Activity; see
     * startForResult.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        // For a framework fragment, the result goes back to that fragment.
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        // For an AndroidX fragment, the result goes back to that fragment.
        return new IntentBuilder_(fragment);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // The cast is unchecked, and a class that was never put gives null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipperDishesCarousel));
        // The retry button is optional: without R.id.buttonRetry no click listener is set.
        View internalFindViewById = hasViews.internalFindViewById(R.id.buttonRetry);
        if (internalFindViewById!= null) {
            internalFindViewById.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A click goes to the parent's onButtonRetryClick.
                    DishesCarouselActivity_.this.onButtonRetryClick();
                }

            });
        }
        // initActionBar runs before init, and only after all view fields are assigned.
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the cart menu item in menuItemCart, then lets the parent add its own items.
        getMenuInflater().inflate(R.menu.cart, menu);
        menuItemCart = ((MenuItem) menu.findItem(R.id.action_cart));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button is handled here and consumed. Every other item goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each field is set only when its key is present, so missing extras keep defaults such as
        // 0 or null.
        if (extras_!= null) {
            if (extras_.containsKey(ORG_ID_EXTRA)) {
                orgId = extras_.getLong(ORG_ID_EXTRA);
            }
            if (extras_.containsKey(CATEGORY_ID_EXTRA)) {
                categoryId = extras_.getLong(CATEGORY_ID_EXTRA);
            }
            if (extras_.containsKey(TITLE_CATEGORY_EXTRA)) {
                titleCategory = extras_.getString(TITLE_CATEGORY_EXTRA);
            }
            if (extras_.containsKey(TITLE_SUB_CATEGORY_EXTRA)) {
                titleSubCategory = extras_.getString(TITLE_SUB_CATEGORY_EXTRA);
            }
            if (extras_.containsKey(ITEM_ID_EXTRA)) {
                itemId = extras_.getLong(ITEM_ID_EXTRA);
            }
            if (extras_.containsKey(ITEMS_EXTRA)) {
                // The cast is unchecked: whatever list is stored under "items" becomes the item
                // list.
                items = extras_.getParcelableArrayList(ITEMS_EXTRA);
            }
            if (extras_.containsKey(TOTAL_COUNT_EXTRA)) {
                totalCount = extras_.getInt(TOTAL_COUNT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras whenever a new intent replaces the current one. Keys absent from the new
        // intent keep their previous values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DishesCarouselActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these two is set, by the matching constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DishesCarouselActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), DishesCarouselActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DishesCarouselActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the AndroidX fragment first, then the framework fragment, so the result
            // reaches that fragment. Otherwise an Activity context starts for a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity just starts the screen, and no result
                        // is delivered.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Lets the caller continue after the start, for example to set transitions, on the
            // same context.
            return new PostActivityStarter(context);
        }

        public DishesCarouselActivity_ .IntentBuilder_ orgId(long orgId) {
            // Every setter stores one extra under its key and returns the builder for chaining.
            return super.extra(ORG_ID_EXTRA, orgId);
        }

        public DishesCarouselActivity_ .IntentBuilder_ categoryId(long categoryId) {
            return super.extra(CATEGORY_ID_EXTRA, categoryId);
        }

        public DishesCarouselActivity_ .IntentBuilder_ titleCategory(String titleCategory) {
            return super.extra(TITLE_CATEGORY_EXTRA, titleCategory);
        }

        public DishesCarouselActivity_ .IntentBuilder_ titleSubCategory(String titleSubCategory) {
            return super.extra(TITLE_SUB_CATEGORY_EXTRA, titleSubCategory);
        }

        public DishesCarouselActivity_ .IntentBuilder_ itemId(long itemId) {
            return super.extra(ITEM_ID_EXTRA, itemId);
        }

        public DishesCarouselActivity_ .IntentBuilder_ items(ArrayList<ZakaItem> items) {
            return super.extra(ITEMS_EXTRA, items);
        }

        public DishesCarouselActivity_ .IntentBuilder_ totalCount(int totalCount) {
            return super.extra(TOTAL_COUNT_EXTRA, totalCount);
        }

    }

}
