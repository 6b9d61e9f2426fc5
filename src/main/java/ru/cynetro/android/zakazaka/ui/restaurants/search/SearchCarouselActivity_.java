/*
 * Supplies SearchCarouselActivity with its intent extras, services and views, and builds the
 * intents that launch it. onCreate registers this activity with its own notifier, sets
 * networkService and cartSingletone, and copies the extras into fields before the parent's
 * onCreate runs. Setting the content view then fires the notifier. Its callback onViewChanged
 * binds toolbar and viewPager, sets up the action bar and runs init, so init always sees the
 * extras. IntentBuilder_ writes the same keys that injectExtras_ reads, and it can start the
 * activity from an activity, a plain context or either kind of fragment.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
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

public final class SearchCarouselActivity_ extends SearchCarouselActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These extra keys are shared by the builder methods and injectExtras_; renaming one on only
     * one side breaks the link between writer and reader.
     */
    public static final String ITEMS_EXTRA = "items";
    public static final String TITLE_EXTRA = "title";
    public static final String ITEM_ID_EXTRA = "item_id";
    public static final String FROM_GLOBAL_SEARCH_EXTRA = "fromGlobalSearch";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made while this notifier is current attach to it. The previous notifier is
        // restored before setContentView, so nothing registered later joins it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so view binding and init run only after the parent's
        // onCreate has finished; the overridden setContentView is what triggers the notifier.
        setContentView(R.layout.activity_search_carousel);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks up views anywhere in the activity's window.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        // Extras are read here, before the views exist, so init finds items, title and itemId
        // already set.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant fires the notifier, so calling any of them again rebinds
        // the views and runs init another time.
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

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClazz) {
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public <T> void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        // Stored in the inherited menuItemCart field before the parent's own menu handling runs.
        menuItemCart = menu.findItem(R.id.action_cart);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up button is routed to onHomeClick and consumed here.
            super.onHomeClick();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras every field keeps its current value. Each key is applied only when it is
        // present, so a missing items key leaves items null.
        if (extras_!= null) {
            if (extras_.containsKey(ITEMS_EXTRA)) {
                items = extras_.getParcelableArrayList(ITEMS_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(ITEM_ID_EXTRA)) {
                itemId = extras_.getLong(ITEM_ID_EXTRA);
            }
            if (extras_.containsKey(FROM_GLOBAL_SEARCH_EXTRA)) {
                fromGlobalSearch = extras_.getBoolean(FROM_GLOBAL_SEARCH_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reapplies the extras of the new intent; fields whose keys are absent keep the values
        // from the previous intent.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchCarouselActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SearchCarouselActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchCarouselActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then the context.
            // Only the support path drops lastOptions, and a context that is not an activity
            // starts without a request code, so no result comes back.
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
            // The returned starter wraps the same context that was used to launch the activity.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ items(ArrayList<ZakaItem> items) {
            return super.extra(ITEMS_EXTRA, items);
        }

        public IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public IntentBuilder_ itemId(long itemId) {
            return super.extra(ITEM_ID_EXTRA, itemId);
        }

        public IntentBuilder_ fromGlobalSearch(boolean fromGlobalSearch) {
            return super.extra(FROM_GLOBAL_SEARCH_EXTRA, fromGlobalSearch);
        }

    }

}
