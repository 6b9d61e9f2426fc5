/*
 * Subclass of ScoreItemsCarouselActivity that injects services and intent extras, binds views and
 * builds launch intents. onCreate registers with its own notifier and injects networkService,
 * cartSingletone and the extras before super.onCreate, then sets the layout. Every setContentView
 * overload fires the notifier, so onViewChanged binds the toolbar, pager and flipper, wires the
 * retry button, and calls initActionBar and then init. IntentBuilder_ writes extras under the same
 * keys that injectExtras_ reads, which is how show hands its data to the new activity.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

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

public final class ScoreItemsCarouselActivity_
    extends ScoreItemsCarouselActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder setters and injectExtras_. If one side changes and the other does
     * not, the value is dropped without any error.
     */
    public final static String CATEGORY_ID_EXTRA = "category_id";
    public final static String ITEMS_EXTRA = "items";
    public final static String ITEM_ID_EXTRA = "item_id";
    public final static String TITLE_CATEGORY_EXTRA = "titleCategory";
    public final static String TITLE_SUB_CATEGORY_EXTRA = "titleSubCategory";
    public final static String TOTAL_COUNT_EXTRA = "totalCount";
    public final static String ORG_ID_EXTRA = "orgId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap keeps registration on this instance. The old notifier is restored before
        // setContentView, which still notifies through the onViewChangedNotifier_ field directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate and after the extras are injected, so
        // onViewChanged and init already see the intent data.
        setContentView(R.layout.activity_dishes_carousel);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The lookup spans the whole activity and finds views only after setContentView.
        return ((T) findViewById(id));
    }

    private void initFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        // Extras are read before the parent's onCreate, so fields such as items and totalCount are
        // ready when it runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so views are bound however the content is set. Calling
        // setContentView again binds the views and runs init again.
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

    public static ScoreItemsCarouselActivity_.IntentBuilder_ intent(Context context) {
        return new ScoreItemsCarouselActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variants keep the fragment, so startForResult delivers the result to that
     * fragment instead of the activity.
     */
    public static ScoreItemsCarouselActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ScoreItemsCarouselActivity_.IntentBuilder_(fragment);
    }

    public static ScoreItemsCarouselActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ScoreItemsCarouselActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipperDishesCarousel));
        View viewButtonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        if (viewButtonRetry!= null) {
            viewButtonRetry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ScoreItemsCarouselActivity_. this.onButtonRetryClick();
                }

            }
            );
        }
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        // menuItemCart stays null until the options menu is created.
        menuItemCart = menu.findItem(R.id.action_cart);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed to onHomeClick and consumed. All other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, every injected field keeps its current value. Each key is read only if
        // present, so an absent key never overwrites a field.
        if (extras_ != null) {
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
                // The cast assumes the list was stored as ZakaItem parcelables, as the items
                // setter does.
                items = extras_.getParcelableArrayList(ITEMS_EXTRA);
            }
            if (extras_.containsKey(TOTAL_COUNT_EXTRA)) {
                totalCount = extras_.getInt(TOTAL_COUNT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates the fields again. Keys missing from it leave the earlier values in
        // place.
        injectExtras_();
    }

    /**
     * Builds the launch intent from a Context, a platform Fragment or a support Fragment, and
     * records which one so results reach the right caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ScoreItemsCarouselActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ScoreItemsCarouselActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ScoreItemsCarouselActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ScoreItemsCarouselActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context. A context that is not an Activity cannot receive a result, so it only
            // starts the activity and requestCode is not used.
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
            // The returned PostActivityStarter wraps the same context for calls made after launch.
            return new PostActivityStarter(context);
        }

        public ScoreItemsCarouselActivity_.IntentBuilder_ orgId(long orgId) {
            // Each setter stores one extra under its key and returns the builder, so calls can be
            // chained as show does.
            return super.extra(ORG_ID_EXTRA, orgId);
        }

        public ScoreItemsCarouselActivity_.IntentBuilder_ categoryId(long categoryId) {
            return super.extra(CATEGORY_ID_EXTRA, categoryId);
        }

        public ScoreItemsCarouselActivity_.IntentBuilder_ titleCategory(String titleCategory) {
            return super.extra(TITLE_CATEGORY_EXTRA, titleCategory);
        }

        public ScoreItemsCarouselActivity_.IntentBuilder_ titleSubCategory(String titleSubCategory) {
            return super.extra(TITLE_SUB_CATEGORY_EXTRA, titleSubCategory);
        }

        public ScoreItemsCarouselActivity_.IntentBuilder_ itemId(long itemId) {
            return super.extra(ITEM_ID_EXTRA, itemId);
        }

        public ScoreItemsCarouselActivity_.IntentBuilder_ items(ArrayList<ZakaItem> items) {
            return super.extra(ITEMS_EXTRA, items);
        }

        public ScoreItemsCarouselActivity_.IntentBuilder_ totalCount(int totalCount) {
            return super.extra(TOTAL_COUNT_EXTRA, totalCount);
        }

    }

}
